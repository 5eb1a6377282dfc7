/*
 * Has no UI of its own: on creation it starts EasyTouchService with the same startforeground
 * action that MyPhotoThemeActivity's done button uses, then finishes immediately.
 */
package com.melnoria.assistivetouch.easytouchv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnoria.assistivetouch.service.EasyTouchService;

public class ShowIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = new Intent(this, EasyTouchService.class);
        startIntent.setAction("com.melnoria.gpaddy.foregroundservice.action.startforeground");
        startService(startIntent);
        finish();
    }

}
