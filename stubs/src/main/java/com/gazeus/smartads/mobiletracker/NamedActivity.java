// Stand-in for the SmartAds tracking interface: a screen that reports its own name.
package com.gazeus.smartads.mobiletracker;

public interface NamedActivity {

	String getLocalName();
}
