/*
 * Builds the Retrofit implementation of ApiInterface. A Moshi instance with Kotlin reflection
 * support converts bodies leniently, and requests go through an OkHttp client with 60-second
 * timeouts and a logging interceptor. Nothing is cached, so each makeApiService call creates a new
 * Moshi, OkHttpClient and Retrofit.
 */
package com.beltador.fitnesscentral.network.models

import com.beltador.fitnesscentral.BuildConfig
import com.beltador.fitnesscentral.network.ApiInterface
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
  /**
   * Retrofit rejects a base URL that lacks the trailing slash, and relative endpoint paths resolve
   * under api/.
   */
  private const  val baseUrl = "https://backend.example/api/"

  fun makeApiService(): ApiInterface {
    val moshi = Moshi.Builder()
      .add(KotlinJsonAdapterFactory())
      .build()

    return Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(provideOkHttpClient(provideLoggingInterceptor()))
      .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
      .build()
      .create(ApiInterface::class.java)
  }

  private fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
    val okHttpClientBuilder = OkHttpClient.Builder()
    okHttpClientBuilder.apply {
      connectTimeout(60, TimeUnit.SECONDS)
      readTimeout(60, TimeUnit.SECONDS)
      writeTimeout(60, TimeUnit.SECONDS)
      addInterceptor(interceptor)
    }
    return okHttpClientBuilder.build()
  }

  private fun provideLoggingInterceptor() =
    HttpLoggingInterceptor().apply {
      // BODY logs the headers and full bodies of every request and response, so only a debug
      // build logs them.
      level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

}
