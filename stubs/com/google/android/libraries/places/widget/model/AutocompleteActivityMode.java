package com.google.android.libraries.places.widget.model;

/**
 * Stand-in for the Places SDK's AutocompleteActivityMode.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
