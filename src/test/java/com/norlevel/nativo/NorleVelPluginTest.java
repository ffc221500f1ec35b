/*
 * Drives the plug-in's commands and lifecycle callbacks through a fresh TauriHost in each test,
 * then checks the answers, started activities, emitted events and page setup. Every command goes
 * through host.call. Its answer text is "resolved", "resolved" plus JSON, or "rejected" plus a
 * message. The data helper unwraps the JSON form and fails the test on any other answer.
 * Robolectric shadows let a test set power, network and package state before a call and read back
 * what was started.
 */
package com.norlevel.nativo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Base64;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NorleVelPluginTest {
    /**
     * The Robolectric application whose started-activity queue and system services the assertions
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TauriHost host;

    @Before
    public void load() {
        // A new host per test rebuilds the activity, WebView and plug-in, so each test starts from
        // a freshly loaded plug-in.
        host = new TauriHost();
    }

    /**
     * Package-private and static so PontoAlarmsTest can reuse it. The answer doubles as the
     * assertion message, so a rejection shows its text when the check fails.
     */
    static JSONObject data(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("resolved {"));
        // Strips the nine-character "resolved " prefix and leaves the JSON object; for example,
        // "resolved {\"data\":\"x\"}" gives {"data":"x"}.
        return new JSONObject(answer.substring("resolved ".length()));
    }

    private String seal(String text) throws Exception {
        // Returns only the Base64 string under "data", and fails the test if sealing was rejected.
        return data(host.call("seal", new JSONObject().put("data", text).toString())).getString("data");
    }

    private String open(String sealed) throws Exception {
        // Returns the raw answer instead of unwrapping it, so tests can check both resolved and
        // rejected outcomes.
        return host.call("open", new JSONObject().put("data", sealed).toString());
    }

    @Test
    public void sealGivesIvCiphertextAndTag() throws Exception {
        // A 12-byte IV, 4 bytes for "Olá" in UTF-8 (the á takes two) and a 16-byte tag add up to
        // 32 decoded bytes, so the ciphertext is exactly as long as the plaintext.
        assertEquals(12 + 4 + 16, Base64.decode(seal("Olá"), Base64.NO_WRAP).length);
    }

    @Test
    public void openGivesTheSealedTextBack() throws Exception {
        assertEquals("ponto 08:00", data(open(seal("ponto 08:00"))).getString("data"));
    }

    @Test
    public void sealingTwiceDiffersAndBothOpen() throws Exception {
        // Sealing the same text twice must give different output, which needs a fresh IV per call,
        // and each result must still open on its own.
        String first = seal("igual");
        String second = seal("igual");
        assertNotEquals(first, second);
        assertEquals("igual", data(open(first)).getString("data"));
        assertEquals("igual", data(open(second)).getString("data"));
    }

    @Test
    public void openRejectsAlteredAndShortInput() throws Exception {
        byte[] packed = Base64.decode(seal("segredo"), Base64.NO_WRAP);
        // Flipping the low bit of the last byte alters the tag, so authentication must fail.
        packed[packed.length - 1] ^= 1;
        assertTrue(open(Base64.encodeToString(packed, Base64.NO_WRAP)).startsWith("rejected"));
        // "AAAAAAAA" decodes to six bytes, fewer than the 12-byte IV alone, so the input must be
        // rejected instead of opened.
        assertTrue(open("AAAAAAAA").startsWith("rejected"));
    }

    @Test
    public void commandWithoutItsRequiredArgumentIsRejected() throws Exception {
        String answer = host.call("seal", "{}");
        // The rejection text must name the missing "data" argument.
        assertTrue(answer, answer.startsWith("rejected") && answer.contains("data"));
    }

    @Test
    public void openSettingsForLocationOpensLocationSettings() throws Exception {
        // openSettings resolves with no payload, so the answer is the bare "resolved".
        assertEquals("resolved", host.call("openSettings", "{\"kind\":\"location\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", started.getAction());
        // Comparing the whole flag word means FLAG_ACTIVITY_NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void openSettingsForAnyOtherKindOpensTheAppDetails() throws Exception {
        // Any kind other than location, here wifi, leads to this app's details page.
        host.call("openSettings", "{\"kind\":\"wifi\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        // The package: URI names this app, so the settings screen opens on it.
        assertEquals(Uri.parse("package:com.norlevel.nativo"), started.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void printHtmlHandsThePageToThePrintManager() throws Exception {
        // The second call has no jobName, and the assertion below expects its job to be named
        // NorleVel.
        assertEquals("resolved", host.call("printHtml", "{\"html\":\"<h1>Ponto</h1>\",\"jobName\":\"Espelho\"}"));
        assertEquals("resolved", host.call("printHtml", "{\"html\":\"<p>x</p>\"}"));
        // JOBS is static and cleared by TauriHost, so it holds exactly these two jobs in call
        // order.
        assertEquals(List.of("Espelho", "NorleVel"), PrintSpoolerShadow.JOBS);
    }

    @Test
    public void backgroundStatusReportsTheExemption() throws Exception {
        // Until the power manager lists the package as ignoring battery optimizations,
        // unrestricted is false.
        assertFalse(data(host.call("backgroundStatus", "{}")).getBoolean("unrestricted"));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.norlevel.nativo", true);
        assertTrue(data(host.call("backgroundStatus", "{}")).getBoolean("unrestricted"));
    }

    @Test
    public void requestBackgroundOpensThePerAppRequest() throws Exception {
        // By default Robolectric records a started intent without checking that an activity
        // resolves it, so the per-app request is what gets recorded.
        assertEquals("resolved", host.call("requestBackground", "{}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", started.getAction());
        assertEquals(Uri.parse("package:com.norlevel.nativo"), started.getData());
    }

    @Test
    public void requestBackgroundFallsBackToTheGeneralList() throws Exception {
        // With activity checks on, starting an intent that no activity resolves throws. The
        // per-app request therefore fails, and only the general battery list registered below can
        // start.
        shadowOf(app).checkActivities(true);
        ResolveInfo list = new ResolveInfo();
        list.activityInfo = new ActivityInfo();
        list.activityInfo.packageName = "com.android.settings";
        list.activityInfo.name = "BatteryList";
        Intent general = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        // Registering a ResolveInfo for the general action is what makes that intent resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(general, list);
        assertEquals("resolved", host.call("requestBackground", "{}"));
        assertEquals(general.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOpensAChooserWithAReadableContentUri() throws Exception {
        // The content is "olá" encoded as UTF-8 Base64, and the file name holds a non-ASCII letter
        // and a space.
        String args = "{\"base64\":\"" + Base64.encodeToString("olá".getBytes("UTF-8"), Base64.NO_WRAP)
            + "\",\"fileName\":\"relatório 1.pdf\",\"mimeType\":\"application/pdf\",\"title\":\"Enviar\"}";
        assertEquals("resolved", host.call("share", args));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the inner intent in EXTRA_INTENT, so type, flags and stream are
        // checked on that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Enviar", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("application/pdf", send.getType());
        // Without the read-grant flag, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.norlevel.nativo.fileprovider", stream.getAuthority());
        // The file is stored as relat_rio_1.pdf under a compartilhar folder: both the ó and the
        // space became underscores.
        assertTrue(stream.getPath().endsWith("/compartilhar/relat_rio_1.pdf"));
        // Reading through the content resolver proves the provider serves exactly the decoded
        // bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals("olá".getBytes("UTF-8"), in.readAllBytes());
        }
    }

    @Test
    public void fcmTokenAnswersThePushToken() throws Exception {
        // Only non-emptiness is checked, because the token's value is not fixed.
        String token = data(host.call("fcmToken", "{}")).getString("token");
        assertFalse(token.isEmpty());
    }

    @Test
    public void takePendingTapAnswersTheTapOnce() throws Exception {
        // A new intent carrying EXTRA_PUSH_DATA stores the tap until the page takes it.
        host.plugin.onNewIntent(new Intent().putExtra(NorleVelPlugin.EXTRA_PUSH_DATA, "{\"tipo\":\"ponto\"}"));
        assertEquals("{\"tipo\":\"ponto\"}", data(host.call("takePendingTap", "{}")).getString("data"));
        // Taking the tap again answers data null, so the pending tap is cleared by the first take.
        assertEquals("resolved {\"data\":null}", host.call("takePendingTap", "{}"));
    }

    @Test
    public void loadTakesTheLaunchTapAndSetsUpThePage() throws Exception {
        // Replaces the default host with one launched by a tap intent, so load itself must both
        // emit pushTap and keep the tap pending.
        host = new TauriHost(new Intent(Intent.ACTION_MAIN).putExtra(NorleVelPlugin.EXTRA_PUSH_DATA, "{\"a\":1}"));
        assertSame(host.plugin, NorleVelPlugin.Companion.getInstance());
        assertTrue(NorleVelPlugin.Companion.getForeground());
        assertEquals(List.of("pushTap {\"data\":\"{\\\"a\\\":1}\"}"), host.events);
        assertEquals("{\"a\":1}", data(host.call("takePendingTap", "{}")).getString("data"));
        // -1 is WebSettings.LOAD_DEFAULT, expected while online.
        assertEquals(-1, host.webView.getSettings().getCacheMode());
        assertFalse(host.webView.getSettings().supportZoom());
        // Both light-bar flags must be set, combined with bitwise or.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, host.activity.getWindow().getInsetsController().getSystemBarsAppearance());
        // The parent's background color is checked against a literal ARGB value.
        assertEquals(0xFFEEF0F2, ((ColorDrawable) host.parent.getBackground()).getColor());
    }

    @Test
    public void offlineLoadsFromCacheFirstAndOnlineRestoresTheDefault() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Turning the default network off and idling the looper delivers the callback, after which
        // cache mode 1, LOAD_CACHE_ELSE_NETWORK, is expected.
        shadowOf(cm).setDefaultNetworkActive(false);
        TauriHost.idle();
        assertEquals(1, host.webView.getSettings().getCacheMode());
        shadowOf(cm).setDefaultNetworkActive(true);
        // Back online, the mode returns to -1, LOAD_DEFAULT.
        TauriHost.idle();
        assertEquals(-1, host.webView.getSettings().getCacheMode());
    }

    @Test
    public void parentIsPaddedByTheSystemBarInsets() {
        // Status bars take 24 at the top, and navigation bars take 8 on the right and 48 at the
        // bottom. Padding therefore becomes left 0, top 24, right 8, bottom 48.
        host.parent.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 8, 48)).build());
        assertEquals(List.of(0, 24, 8, 48), List.of(host.parent.getPaddingLeft(), host.parent.getPaddingTop(),
            host.parent.getPaddingRight(), host.parent.getPaddingBottom()));
    }

    @Test
    public void lifecycleFollowsPauseResumeNewIntentAndDestroy() {
        // Foreground is static state on the companion object and must follow pause and resume.
        host.plugin.onPause();
        assertFalse(NorleVelPlugin.Companion.getForeground());
        host.plugin.onResume();
        assertTrue(NorleVelPlugin.Companion.getForeground());
        host.plugin.onNewIntent(new Intent().putExtra(NorleVelPlugin.EXTRA_PUSH_DATA, "{}"));
        assertEquals(List.of("pushTap {\"data\":\"{}\"}"), host.events);
        // While loaded, the plug-in holds exactly one network callback. Destroy must unregister it
        // and clear both the instance and the foreground flag.
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        host.plugin.onDestroy();
        assertNull(NorleVelPlugin.Companion.getInstance());
        assertFalse(NorleVelPlugin.Companion.getForeground());
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void jsonBodyWithAMessageIdIsATap() throws Exception {
        // A body that starts with spaces still counts as JSON when google.message_id is present,
        // and the data comes back untrimmed.
        host.plugin.onNewIntent(new Intent().putExtra("body", "  {\"b\":2}").putExtra("google.message_id", "0:1"));
        assertEquals("  {\"b\":2}", data(host.call("takePendingTap", "{}")).getString("data"));
    }

    @Test
    public void plainBodyOrBodyWithoutMessageIdIsIgnored() {
        // Neither a non-JSON body nor a JSON body without google.message_id may emit pushTap.
        host.plugin.onNewIntent(new Intent().putExtra("body", "texto").putExtra("google.message_id", "0:1"));
        host.plugin.onNewIntent(new Intent().putExtra("body", "{\"b\":2}"));
        assertTrue(host.events.isEmpty());
    }
}
