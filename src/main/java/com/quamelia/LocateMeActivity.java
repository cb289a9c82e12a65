/*
 * Shows the GPS provider's last known position next to the saved emergency number, and onSend
 * opens an SMS composer addressed to that number with the coordinates as the body. The location
 * permission is checked on create and requested when missing; onRequestPermissionsResult calls
 * showLocation only when the first result is a grant. The location field, set by showLocation, is
 * shared by getCoordinates and onSend, and onSend refuses to send while it is null. The
 * BasicActivity hooks report no data and no background.
 */
package com.quamelia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quamelia.storage.AppPreferences;

/**
 * Shows the device's coordinates and sends them to the emergency number that WebViewActivity found.
 */
public class LocateMeActivity extends BasicActivity {
    /**
     * Matched in onRequestPermissionsResult; results that arrive with any other code are ignored.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 102;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_me);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults or a denial leaves the text unset and location null.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLocation();
        }
    }

    /**
     * Reached only after the permission check or grant above, which is why the lint warning is
     * suppressed.
     */
    @SuppressWarnings("MissingPermission")
    private void showLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Returns a cached fix only and starts no new request; it is null when the provider has
        // none cached.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        TextView txtLocation = findViewById(R.id.txtLocation);
        // Example: with a fix at 51.5, -0.12 and a saved number 555 the text reads "Latitude:
        // 51.5, Longitude: -0.12" and then "Emergency number: 555" on a second line; when no
        // number is saved, the concatenation prints "null".
        txtLocation.setText((location == null ? "Location not available" : getCoordinates())
                + "\nEmergency number: " + new AppPreferences(this).getEmergencyNumber());
    }

    /**
     * The caller must ensure that location is non-null.
     */
    private String getCoordinates() {
        return "Latitude: " + location.getLatitude() + ", Longitude: " + location.getLongitude();
    }

    /**
     * Checks for a null location itself, since showLocation may never have run or may have found
     * no fix; the number is read again from preferences on each send.
     */
    public void onSend(View v) {
        if (location == null) {
            Toast.makeText(this, "Location not available", Toast.LENGTH_LONG).show();
            return;
        }
        // The smsto: URI sets the recipient; with no saved number the address becomes
        // "smsto:null".
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + new AppPreferences(this).getEmergencyNumber()));
        // sms_body prefills the message, and the user still sends it from the SMS app.
        smsIntent.putExtra("sms_body", getCoordinates());
        startActivity(smsIntent);
    }

    @Override
    protected boolean hasData() {
        return false;
    }

    @Override
    protected void setupData(String fileName) {
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
