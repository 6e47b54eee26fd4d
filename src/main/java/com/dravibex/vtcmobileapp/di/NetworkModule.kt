/*
 * Two Koin modules. networkModule holds one Retrofit, with Gson for bodies and RxJava 3 for call
 * results, and one ApiService built from it. appModule holds one Repository whose constructor
 * argument Koin resolves from the graph.
 */
package com.dravibex.vtcmobileapp.di

import com.dravibex.vtcmobileapp.network.ApiService
import com.dravibex.vtcmobileapp.network.Repository
import com.dravibex.vtcmobileapp.utils.NetworkConstant
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL is a setting: the system property "vtc.baseUrl" overrides NetworkConstant.BASE_URL.
 */
val networkModule = module {
    single {
        Retrofit.Builder()
            .baseUrl(System.getProperty("vtc.baseUrl", NetworkConstant.BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }
    // Built from the Retrofit single, so it shares that single's base URL and factories.
    single<ApiService> { get<Retrofit>().create(ApiService::class.java) }
}

val appModule = module {
    single { Repository(get()) }
}
