package vn.velvatec.core.services.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Unchecked wrapper for Retrofit failures. The url, response and retrofit fields are set only for
 * HTTP-kind errors.
 */
public class RetrofitException extends RuntimeException {

    /**
     * The message is a fixed user-facing text, and no response or retrofit is attached.
     */
    protected static RetrofitException serverError() {
        return new RetrofitException("Dịch vụ không thực hiện được trong lúc này. Xin vui lòng thử lại", null, null, Kind.SERVER, null, null);
    }

    protected static RetrofitException networkError() {
        return new RetrofitException("Không có kết nối mạng. Vui lòng thử lại!", null, null, Kind.NETWORK, null, null);
    }

    /**
     * This keeps the original exception as the cause and reuses its message, which may be null.
     */
    protected static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    /**
     * Identifies the event kind which triggered a {@link RetrofitException}.
     */
    public enum Kind {
        /**
         * No network connection is available.
         */
        NETWORK,
        /**
         * A non-200 HTTP status code was received from the server.
         */
        HTTP,
        /**
         * The server could not be reached or returned an unusable error.
         */
        SERVER,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    private final String url;
    private final Response response;
    private final Kind kind;
    private final Retrofit retrofit;

    /**
     * If a response is supplied, retrofit must be non-null too, or getErrorBodyAs fails.
     */
    public RetrofitException(String message, String url, Response response, Kind kind, Throwable throwable, Retrofit retrofit) {
        super(message, throwable);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    /**
     * The request URL which produced the error.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Response object containing status code, headers, body, etc.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * The event kind which triggered this error.
     */
    public Kind getKind() {
        return kind;
    }

    /**
     * The Retrofit this request was executed on
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * HTTP response body converted to specified {@code type}. {@code null} if there is no
     * response.
     *
     * @throws IOException if unable to convert the body to the specified {@code type}.
     */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        // The factory errors carry no response, so they return here and never reach the null
        // retrofit below.
        if (response == null || response.errorBody() == null) {
            return null;
        }
        //noinspection unchecked
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(response.errorBody());
    }
}
