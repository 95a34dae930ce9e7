package com.minelor.spartanwar.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.minelor.engine.Engine;
import com.minelor.galaxyempire2_android.platform.qihoo360.R;
import com.minelor.spartanwar.Game;
import com.minelor.spartanwar.GameActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private ActivityController<GameActivity> game;
	private HttpServer server;
	/**
	 * Filled from the server's handler threads with one line per request, in arrival order; tests
	 * read it by index.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * Counted down only in tearDown, so during a test a handler waits out its full delay, and once
	 * the test ends any waiting handler goes on at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		game = Game.start();
		// Port 0 lets the system pick a free port, read back later through server.getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	@After
	public void tearDown() {
		// Releasing the latch first lets any delayed handler finish before stop(0) shuts the
		// server.
		release.countDown();
		server.stop(0);
		Game.stop(game);
	}

	/** Serves the body with that type and headers ("Name: value"), after delayMillis. */
	private void serve(String path, final int status, final String type, final byte[] body, final long delayMillis,
			final String... headers) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records "METHOD body X-Test=value Cookie=value". A missing header prints as
				// null, and a request with no body leaves two spaces after the method.
				received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8) + " X-Test=" + exchange.getRequestHeaders().getFirst("X-Test")
						+ " Cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
				try {
					// Returns after delayMillis or as soon as release is counted down, whichever
					// comes first; an interrupt abandons the reply.
					release.await(delayMillis, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", type);
				for (String header : headers) {
					// Splits on the first ": " only, so a header value may itself contain ": ".
					String[] pair = header.split(": ", 2);
					exchange.getResponseHeaders().add(pair[0], pair[1]);
				}
				// Every body served here is non-empty, so each reply carries a fixed
				// Content-Length equal to the body length.
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	private ExtHttpConnection connection(String path, int mode) {
		// The address has no scheme, and the path is also passed as the second argument; common
		// callbacks are switched on for every connection built here.
		ExtHttpConnection connection = new ExtHttpConnection("127.0.0.1:" + server.getAddress().getPort() + path, path);
		connection.setRequestMode(mode);
		connection.setHasCommonCallBack(true);
		return connection;
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void jsonNotEncrypted() {
		serve("/json", 200, "application/json; charset=utf-8", text("{\"a\":1}"), 0);
		connection("/json", 1).start();
		// In mode 1 a JSON reply is passed on unchanged, with the status first.
		assertEquals("[200, {\"a\":1}]", Game.await("jniCallLuaJsonCallback").args.toString());
	}

	@Test
	public void jsonEncryptedIsDecryptedOrReported() throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The body is encrypted with AES in ECB mode with PKCS5 padding under
		// NetUtils.DEFAULT_KEY. In mode 0 it comes back as the original JSON, while unencrypted
		// JSON in mode 0 ends in the error callback.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(text(NetUtils.DEFAULT_KEY), "AES"));
		serve("/aes", 200, "application/json", cipher.doFinal(text("{\"gold\":5}")), 0);
		serve("/plain", 200, "application/json", text("{\"gold\":5}"), 0);
		connection("/aes", 0).start();
		assertEquals("[200, {\"gold\":5}]", Game.await("jniCallLuaJsonCallback").args.toString());
		connection("/plain", 0).start();
		assertEquals("Connection get null json, maybe AES Decryption Error",
				Game.await("jniCallLuaErrorCallback").args.get(1));
	}

	@Test
	public void textBinaryAndGzip() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(text("unzipped"));
		gzip.close();
		serve("/xml", 200, "text/xml", text("<a/>"), 0);
		serve("/png", 200, "image/png", new byte[] {1, 2, 3}, 0);
		// The gzip body is sent with Content-Encoding: gzip and must arrive inflated as text.
		serve("/gz", 200, "text/plain", zipped.toByteArray(), 0, "Content-Encoding: gzip");
		connection("/xml", 1).start();
		assertEquals("[200, <a/>]", Game.await("jniCallLuaTextCallback").args.toString());
		// Clearing removes the /xml text callback from the recorded calls, so the later
		// text-callback await can only see the gzip one.
		Engine.calls.clear();
		connection("/png", 1).start();
		// An image type is delivered as raw bytes, as the second argument of the binary callback.
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) Game.await("jniCallLuaBinaryCallback").args.get(1));
		connection("/gz", 1).start();
		assertEquals("unzipped", Game.await("jniCallLuaTextCallback").args.get(1));
	}

	@Test
	public void postSendsBodyAndHeaders() {
		serve("/post", 200, "text/plain", text("ok"), 0);
		ExtHttpConnection connection = connection("/post", 1);
		// The lower-case "post" must be sent as POST with the body and the custom header; no
		// cookie has been set yet.
		connection.setRequestMethod("post");
		connection.setRequestBody("a=1");
		connection.setHeaderValue("X-Test", "yes");
		connection.start();
		Game.await("jniCallLuaTextCallback");
		assertEquals("POST a=1 X-Test=yes Cookie=null", received.get(0));
	}

	@Test
	public void cookiesGoBackToTheHost() {
		serve("/set", 200, "text/plain", text("set"), 0, "Set-Cookie: session=abc");
		serve("/next", 200, "text/plain", text("next"), 0);
		// The Set-Cookie from /set must come back as a Cookie header on the next request to the
		// same host.
		connection("/set", 1).start();
		Game.await("jniCallLuaTextCallback");
		connection("/next", 1).start();
		long end = System.currentTimeMillis() + 5000;
		// Instead of another await, the loop counts text callbacks until there are two, under a
		// fixed 5-second deadline.
		while (Game.calls("jniCallLuaTextCallback").size() < 2) {
			Game.pause(end);
		}
		assertEquals("GET  X-Test=null Cookie=session=abc", received.get(1));
	}

	@Test
	public void errorsReachTheEngine() throws Exception {
		serve("/missing", 404, "text/plain", text("no"), 0);
		serve("/slow", 200, "text/plain", text("late"), 10000);
		connection("/missing", 1).start();
		// A 404 reaches the error callback with the status as its first argument.
		assertEquals(404, Game.await("jniCallLuaErrorCallback").args.get(0));

		// A non-numeric port makes the constructor alone, without start, report through
		// jniLuaLError.
		new ExtHttpConnection("127.0.0.1:port/x", "bad");
		Game.await("jniLuaLError");

		Engine.calls.clear();
		ExtHttpConnection slow = connection("/slow", 1);
		slow.start();
		long end = System.currentTimeMillis() + 5000;
		// Two received requests means /missing and /slow have both reached the server, so cancle
		// runs while /slow is held by its 10-second delay.
		while (received.size() < 2) {
			Game.pause(end);
		}
		// Cancelling an in-flight request still produces an error callback and marks the
		// connection canceled.
		slow.cancle();
		Game.await("jniCallLuaErrorCallback");
		assertTrue(slow.isCanceled());
	}

	@Test
	public void timeoutReportsOnce() throws Exception {
		serve("/slow", 200, "text/plain", text("late"), 1000);
		ExtHttpConnection connection = connection("/slow", 0);
		// With a 0.2 timeout and a reply held for 1000 ms, the error text "Connection Timout" is
		// expected.
		connection.setTimeOut(0.2);
		connection.start();
		assertEquals("Connection Timout", Game.await("jniCallLuaErrorCallback").args.get(1));
		// Sleeping past the server delay lets the late reply arrive; it must add neither a second
		// error nor a text callback.
		Thread.sleep(1500);
		Game.idle();
		assertEquals(1, Game.calls("jniCallLuaErrorCallback").size());
		assertTrue(Game.calls("jniCallLuaTextCallback").isEmpty());
	}

	@Test
	public void downloadWritesTheFileWithProgress() throws Exception {
		byte[] data = new byte[30000];
		// Only the last of 30000 bytes is non-zero, so a short or shifted write fails the byte
		// comparison.
		data[29999] = 7;
		serve("/file", 200, "application/octet-stream", data, 0);
		// The target's parent folders do not exist yet, so the download must create new/dir
		// itself.
		File target = new File(Files.createTempDirectory("download").toFile(), "new/dir/file.bin");
		ExtHttpConnection connection = connection("/file", 2);
		connection.setLocalPath(target.getPath());
		connection.setHasProgressCallBack(true);
		connection.start();
		// Mode 2 reports the status and the local path through the download callback, and the last
		// progress call reports 100.
		assertEquals("[200, " + target.getPath() + "]", Game.await("jniCallLuaDownloadCallback").args.toString());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		List<Engine.Call> progress = Game.calls("jniCallLuaProgressCallback");
		assertEquals(100f, progress.get(progress.size() - 1).args.get(0));
	}

	@Test
	public void progressClimbsToAHundred() {
		serve("/big", 200, "text/plain", new byte[3000], 0);
		ExtHttpConnection connection = connection("/big", 1);
		connection.setHasProgressCallBack(true);
		connection.start();
		Game.await("jniCallLuaTextCallback");
		float last = 0;
		List<Engine.Call> progress = Game.calls("jniCallLuaProgressCallback");
		for (Engine.Call call : progress) {
			// Each progress call carries a Float percent first; the percents must never fall and
			// must end at exactly 100.
			float percent = (Float) call.args.get(0);
			assertTrue(percent >= last);
			last = percent;
		}
		assertEquals(100f, last, 0f);
		// The final progress call also carries the full 3000-byte body as its second argument.
		assertEquals(3000, ((byte[]) progress.get(progress.size() - 1).args.get(1)).length);
	}

	@Test
	public void openUrlOffersAChooserOrTheMarket() {
		GameActivity activity = game.get();
		ExtHttpConnection.openURL("example.com");
		Game.idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.open_url_tip), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("http://example.com",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		ResolveInfo chooserApp = new ResolveInfo();
		chooserApp.activityInfo = new ActivityInfo();
		chooserApp.activityInfo.packageName = "android";
		chooserApp.activityInfo.name = "ChooserActivity";
		// With checkActivities on, starting an intent that nothing resolves throws, so the chooser
		// itself is registered as resolvable first.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
		shadowOf(activity.getApplication()).checkActivities(true);
		// With no app registered for the market link, it is rewritten to the web address asserted
		// below and offered through the chooser.
		ExtHttpConnection.openURL("market://details?id=com.x");
		Game.idle();
		chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details?id=com.x",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.android.vending";
		market.activityInfo.name = "Market";
		Intent marketLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.x"));
		// Once an app resolves the market link, openURL starts it directly with that link as data,
		// not inside a chooser.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(marketLink, market);
		ExtHttpConnection.openURL("market://details?id=com.x");
		Game.idle();
		assertEquals(marketLink.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}
}
