// Stand-in for the ad consent form (part of the online ad service that is not rebuilt):
// showConsentForm only records that the form was asked for.
package com.bravevan.kanche;

public class ConsentForm {
	public boolean asked;

	public void showConsentForm() {
		asked = true;
	}
}
