package it.app.teleport.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The ad screen that TravelActivity can start; no ad SDK is bundled, so it shows nothing.
 */
public class FacebookAds extends AppCompatActivity
{
}
