package net.dalrotor.mult.api;

import java.util.List;

import net.dalrotor.mult.entity.Mult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface: each method's relative path resolves against the base URL of the Retrofit
 * instance that creates it, and every endpoint returns a JSON array of Mult.
 */
public interface ApiService {

    @GET("projects/mult/item.php")
    Call<List<Mult>> getMultItem(@Query("titleNormalized") String titleNormalized);

    @GET("projects/mult/mult.php")
    Call<List<Mult>> getMults(@Query("id") int id);

    @GET("projects/mult/search.php")
    Call<List<Mult>> getSearchMults(@Query("page") int page,
                                    @Query("search") String search);

    @GET("projects/mult/category.php")
    Call<List<Mult>> getCategoryMults(@Query("cat") int cat,
                                      @Query("page") int page,
                                      @Query("sort") String sort);


}
