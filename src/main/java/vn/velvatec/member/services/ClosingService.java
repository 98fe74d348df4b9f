package vn.velvatec.member.services;

/**
 * Started by the onboarding and registration screens so that the session is ended when the user
 * removes the app's task while filling them in; the ending itself is TerminateAppService's.
 */
public class ClosingService extends TerminateAppService {
}
