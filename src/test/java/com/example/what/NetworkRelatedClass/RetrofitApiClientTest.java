/*
 * Checks that RetrofitApiClient hands out one shared Retrofit with a fixed base URL, whose
 * converter reads a JSON body into ResponseModel. It also checks that ResponseModel and
 * ImageSenderInfo come back unchanged after being written to a Parcel and read again.
 */
package com.example.what.NetworkRelatedClass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.what.ModelClass.ImageSenderInfo;
import com.example.what.ModelClass.ResponseModel;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RetrofitApiClientTest {

    @Test
    public void oneClientReadsTheResponseModel() throws Exception {
        Retrofit client = RetrofitApiClient.getClient();
        // The same instance on each call, not a new client.
        assertSame(client, RetrofitApiClient.getClient());
        assertEquals("https://what-api.example/demo/what/webadmin/", client.baseUrl().toString());

        // Takes the converter from the client itself, so this tests the converter factory it was
        // built with, fed a body directly with no network call.
        ResponseModel model = client.<ResponseModel>responseBodyConverter(ResponseModel.class, new Annotation[0])
                .convert(ResponseBody.create(MediaType.get("application/json"), "{\"success\":true,\"message\":\"ok\"}"));
        assertTrue(model.isSuccess());
        assertEquals("ok", model.getMessage());

        ResponseModel back = roundTrip(model, ResponseModel.CREATOR);
        assertTrue(back.isSuccess());
        assertEquals("ok", back.getMessage());
    }

    @Test
    public void imageSenderInfoSurvivesAParcel() {
        // It has no getters: what the copy writes must be what the original wrote.
        Parcel original = Parcel.obtain();
        // The same values written twice, once as built and once after a round trip.
        new ImageSenderInfo("Somchai", 31).writeToParcel(original, 0);
        Parcel copy = Parcel.obtain();
        roundTrip(new ImageSenderInfo("Somchai", 31), ImageSenderInfo.CREATOR).writeToParcel(copy, 0);
        // Byte-for-byte equal parcels show that the read-back fields match the written ones.
        assertArrayEquals(original.marshall(), copy.marshall());
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // After writing, the position sits at the end of the data; without the rewind the creator
        // would read past it.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
