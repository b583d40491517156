package com.telvelix.phone.api;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that talk to the back end through TelveLixApiService.
 */
public class TelveLixApiActivity extends AppCompatActivity {
}
