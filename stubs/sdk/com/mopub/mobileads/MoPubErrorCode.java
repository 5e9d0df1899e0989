/*
 * Stand-in for the MoPub SDK's error codes (not served): those the project names and those the
 * stand-ins use.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
	ADAPTER_CONFIGURATION_ERROR,
	NETWORK_NO_FILL,
	MISSING_AD_UNIT_ID,
	NETWORK_INVALID_STATE
}
