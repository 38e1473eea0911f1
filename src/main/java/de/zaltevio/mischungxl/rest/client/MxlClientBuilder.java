package de.zaltevio.mischungxl.rest.client;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the MxlAPI client. Errors arrive as com.jakewharton's HttpException, which LoginService
 * checks for the 401 of a wrong login.
 */
public class MxlClientBuilder {

    public static final String AUTH_HEADER = "Authorization";
    public static final String AUTH_SCHEME = "Bearer ";

    /**
     * baseUrl must end with a slash, as the endpoint paths are relative.
     */
    public MxlAPI create(String baseUrl) {
        return create(baseUrl, null);
    }

    public MxlAPI create(String baseUrl, Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new DateQueryConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(Gson.create()))
                .build()
                .create(MxlAPI.class);
    }

    /**
     * Sends "Authorization: Bearer <token>". The token is fetched for each request, so a new login
     * takes effect at once. Without a token the header is left out.
     */
    public static Interceptor authTokenInterceptor(Supplier<String> tokenSupplier) {
        return chain -> {
            String token = tokenSupplier.get();
            Request request = chain.request();
            if (token != null && !token.isEmpty()) {
                request = request.newBuilder().header(AUTH_HEADER, AUTH_SCHEME + token).build();
            }
            return chain.proceed(request);
        };
    }

    /**
     * Writes @Query Date values in Gson.DATE_FORMAT instead of Date.toString(). Other types are left
     * to Retrofit.
     */
    static class DateQueryConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != Date.class) {
                return null;
            }
            // SimpleDateFormat is not thread-safe, so each value gets its own.
            return value -> new SimpleDateFormat(Gson.DATE_FORMAT, Locale.US).format((Date) value);
        }
    }
}
