/*
 * Declares the Retrofit GET endpoints whose paths come from Constants. Each method's arguments are
 * sent as query parameters, and each returns a Call for a List of Mult that the caller must
 * execute or enqueue before any request is made.
 */
package net.dalrotor.mult.api;

import java.util.List;

import net.dalrotor.mult.Constants;
import net.dalrotor.mult.entity.Mult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET(Constants.LOAD_MULT_ITEM_URL)
    Call<List<Mult>> getMultItem(@Query("titleNormalized") String titleNormalized);

    @GET(Constants.LOAD_MULTS_URL)
    Call<List<Mult>> getMults(@Query("id") int id);

    @GET(Constants.LOAD_SEARCH_MULT_URL)
    Call<List<Mult>> getSearchMults(@Query("page") int page,
                                    @Query("search") String search);

    @GET(Constants.LOAD_CATEGORY_MULTS_URL)
    Call<List<Mult>> getCategoryMults(@Query("cat") int cat,
                                      @Query("page") int page,
                                      @Query("sort") String sort);


}
