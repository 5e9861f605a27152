package com.dravalor.liblite.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.card.dialog.CardPaymentDialog;
import app.lite.card.R;

@RunWith(RobolectricTestRunner.class)
public class LibLiteActivityTest extends FlowTestBase {

    @Test
    public void newDeviceRegistersAndReachesThePaymentScreen() throws Exception {
        LibLiteActivity activity = launch(LibLiteActivity.class, payIntent("1001"));
        register(activity, OWNER);
        CardPaymentDialog payment = dialog(activity, CardPaymentDialog.class);
        assertEquals("Corner Cafe", ((TextView) payment.getView().findViewById(R.id.merchant)).getText().toString());
        assertEquals(7, ((Spinner) payment.getView().findViewById(R.id.cards)).getCount());
    }
}
