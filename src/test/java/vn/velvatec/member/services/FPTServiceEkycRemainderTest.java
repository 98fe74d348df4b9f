/*
 * Runs the rest of the eKYC sequence through FPTService. It fetches the action list, sends one
 * photo per step together with the card's front for liveness, then compares the front with a
 * portrait. actions() fetches the list and returns its Action, which biometricsDetection receives
 * together with the photos. The first test expects four steps, status 200 and a score of 0.98; the
 * second sends four identical photos and expects the liveness failure message.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.response.BaseResponse;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-22: the FPT vendor's action list, liveness of the action photos, and face match with the ID card. */
@RunWith(RobolectricTestRunner.class)
public class FPTServiceEkycRemainderTest {

    private static Action actions() {
        // The list is fetched with the same true flag every call in this file passes.
        Actions actions = LocalBackend.awaitSuccess(callback -> FPTService.getInstance().getActionList(true, callback));
        return actions.getHanhDong();
    }

    @Test
    public void followingTheActionsProvesLivenessAndFaceMatchesIdCard() {
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", "079200001234");
        // The held card has a portrait field as well, and the same string is later passed as the
        // second image of faceRecognition.
        card.addProperty("anhChanDung", "c2VsZmll");
        EkycCalls.current().holdIdCard(card);

        Action action = actions();
        // Four photos are sent below, matching the four steps in count and order.
        assertEquals(4, action.getNoiDungHanhDongs().size());
        BaseResponse live = LocalBackend.awaitSuccess(callback -> FPTService.getInstance().biometricsDetection(true,
                Arrays.asList("c3RyYWlnaHQ=", "bGVmdA==", "c3RyYWlnaHQ=", "cmlnaHQ="), "ZnJvbnQ=", action, callback));
        assertEquals(200, live.getStatus());
        FPTResponse<Double> match = LocalBackend.awaitSuccess(callback -> FPTService.getInstance()
                .faceRecognition(true, "ZnJvbnQ=", "c2VsZmll", callback));
        // The score is compared with a tolerance of 0.001, so any value from 0.979 to 0.981
        // passes.
        assertEquals(0.98, match.getData(), 0.001);
    }

    @Test
    public void stillPictureIsNotALiveFace() {
        Action action = actions();
        Throwable error = LocalBackend.<BaseResponse>awaitFailure(callback -> FPTService.getInstance().biometricsDetection(true,
                Arrays.asList("cGhvdG8=", "cGhvdG8=", "cGhvdG8=", "cGhvdG8="), "ZnJvbnQ=", action, callback));
        assertEquals("No live face was detected, please follow the actions", error.getMessage());
    }
}
