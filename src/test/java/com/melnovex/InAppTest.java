/*
 * Tests how JNILib reaches each in-app store chosen by onFreemiumResume: 2 Google Play, 1 Amazon,
 * 3 T store, 0 and 4 none. Store answers come from the stubbed store libraries, from
 * Robolectric-faked screens and from the test. They are checked as OnInternalEvent calls recorded
 * by ShadowJNILib. Each test first calls launch() and only then selects a store.
 */
package com.melnovex;

import static com.melnovex.HdOv25.HdOFBI.AppStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.feelingk.iap.IAPLib;
import com.melnovex.Extern.sdk_googleplay.IabHelper;
import com.melnovex.Extern.sdk_tstore.TStoreInApp;

import engine.ShadowJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
	/**
	 * Reported after a successful answer (BOUGHT) or a failed or empty one (NOT_BOUGHT), as the
	 * tests below pair them.
	 */
	static final String BOUGHT = "OnInternalEvent(13, 0)";
	static final String NOT_BOUGHT = "OnInternalEvent(14, 1)";

	/**
	 * Runs the tasks posted to the main looper, where the Amazon stub posts its answers; without
	 * it those answers never arrive.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void googlePlayBuysThroughItsPurchaseScreen() throws Exception {
		// Lets IabHelper.isBillingAvailable resolve the billing service on the Play store package,
		// so store 2 counts as available.
		ResolveInfo billing = new ResolveInfo();
		billing.serviceInfo = new ServiceInfo();
		billing.serviceInfo.packageName = "com.android.vending";
		billing.serviceInfo.name = "InAppBillingService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(IabHelper.BILLING_SERVICE).setPackage("com.android.vending"), billing);
		ActivityController<? extends Activity> game = launch();
		ShadowActivity shadow = shadowOf(game.get());

		// Setup succeeds and the empty inventory owns nothing, so selecting Google Play alone
		// tells the engine nothing.
		JNILib.onFreemiumResume(2);
		assertEquals(Collections.emptyList(), ShadowJNILib.calls);

		JNILib.onFreemiumBuyFull(0);
		ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
		// The purchase screen is started with request code 10001; cancelling it reports nothing to
		// the engine.
		assertEquals(10001, screen.requestCode);
		shadow.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.emptyList(), ShadowJNILib.calls);

		// Restore also goes through the purchase screen, and only a RESULT_OK naming the sku
		// "buyfull" yields BOUGHT.
		JNILib.onFreemiumRestore(0);
		screen = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(IabHelper.RESPONSE_SKU, "buyfull"));
		assertEquals(Arrays.asList(BOUGHT), ShadowJNILib.calls);
		// A request code the helper did not start is left unhandled.
		assertFalse(JNILib.handleInAppActivityResult(12345, Activity.RESULT_OK, null));

		// Destroying the activity releases the Google Play helper.
		game.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(JNILib.googleplay_inapp, "mHelper"));
	}

	@Test
	public void googlePlayWithoutBillingServiceIsUnavailable() throws Exception {
		Activity activity = launch().get();
		JNILib.onFreemiumResume(2);
		JNILib.onFreemiumBuyFull(0);
		// With no billing service resolved, a purchase reports OnInternalEvent(12, 0) and opens no
		// screen.
		assertEquals(Arrays.asList("OnInternalEvent(12, 0)"), ShadowJNILib.calls);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void amazonAnswersPurchaseAndItemData() throws Exception {
		launch();
		JNILib.onFreemiumResume(1);
		// Amazon skus are the package name plus ".buyfull".
		String sku = JNILib.getPackageName() + ".buyfull";

		// The stub answers the purchase as failed (NOT_BOUGHT) once idle() runs; the test then
		// feeds a success (BOUGHT). The stub's empty item data and the test's map holding the sku
		// then give NOT_BOUGHT and BOUGHT in turn.
		JNILib.onFreemiumBuyFull(0);
		idle();
		JNILib.amazon_inapp.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
		JNILib.onFreemiumRestore(0);
		idle();
		JNILib.amazon_inapp.onItemDataResponse(new ItemDataResponse(Collections.singletonMap(sku, new Item())));
		assertEquals(Arrays.asList(NOT_BOUGHT, BOUGHT, NOT_BOUGHT, BOUGHT), ShadowJNILib.calls);
	}

	/**
	 * Takes the T store activity the game started, checks its class and builds it from that same
	 * intent through create, start and resume.
	 */
	private static TStoreInApp startTStore(Activity game) {
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(TStoreInApp.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TStoreInApp.class, started).setup().get();
	}

	@Test
	public void tStoreReportsItsAnswers() throws Exception {
		Activity game = launch().get();
		JNILib.onFreemiumResume(3);

		JNILib.onFreemiumBuyFull(0);
		TStoreInApp store = startTStore(game);
		// By the time setup returns, the stub dialog's cancel has reached the engine as NOT_BOUGHT
		// and the store activity is finishing.
		assertEquals(Arrays.asList(NOT_BOUGHT), ShadowJNILib.calls);
		assertTrue(store.isFinishing());

		// The listener the T store screen registered, read by reflection so the test can play the
		// store's answers.
		IAPLib.OnClientListener answers = ReflectionHelpers.getField(store, "mClientListener");
		answers.onItemPurchaseComplete();
		assertEquals(BOUGHT, ShadowJNILib.calls.get(1));

		ShadowJNILib.calls.clear();
		JNILib.onFreemiumRestore(0);
		startTStore(game);
		assertFalse(ShadowJNILib.calls.contains(BOUGHT));

		// Together, these six error types must report exactly this sequence, in this order.
		ShadowJNILib.calls.clear();
		for (int type : new int[] { 1999, 2000, 2001, 2002, 2003, 7 })
			answers.onError(type, 0);
		assertEquals(Arrays.asList("OnInternalEvent(12, 0)", NOT_BOUGHT, NOT_BOUGHT, NOT_BOUGHT, NOT_BOUGHT), ShadowJNILib.calls);
	}

	@Test
	public void ktAndNoStoreDoNothing() throws Exception {
		Activity game = launch().get();
		for (int store : new int[] { 0, 4 }) {
			JNILib.onFreemiumResume(store);
			JNILib.onFreemiumBuyFull(0);
			JNILib.onFreemiumRestore(0);
			// With no store selected, even the Google Play request code is not handled.
			assertFalse(JNILib.handleInAppActivityResult(10001, Activity.RESULT_OK, null));
		}
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(Collections.emptyList(), ShadowJNILib.calls);

		// Amazon and T store also leave activity results unhandled.
		for (int store : new int[] { 1, 3 }) {
			JNILib.onFreemiumResume(store);
			assertFalse(JNILib.handleInAppActivityResult(10001, Activity.RESULT_OK, null));
		}
	}
}
