/*
 * Declares one Retrofit POST that sends a SalaryBody to a named table's decisions route and
 * returns the raw JSON reply.
 */
package vn.velvatec.core.services.b2b;

import com.google.gson.JsonElement;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

import vn.velvatec.core.models.b2b.http.SalaryBody;

public interface GandalfApi {
    @POST("v1/tables/{table}/decisions")
    Observable<JsonElement> calculatorSalary(@Path("table") String table, @Body SalaryBody body);
}
