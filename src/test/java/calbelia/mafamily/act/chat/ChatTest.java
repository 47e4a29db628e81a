package calbelia.mafamily.act.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.act.setup.MyCenterActivityNew;
import calbelia.mafamily.adapter.MsgListViewAdapter;
import calbelia.mafamily.db.model.MessageDBModel;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import standin.server.Store;

/** The family chat room (ChatMainFragment on MainTrackActivity's chat page) against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Static and shared by all tests. Each request takes the next value and its reply is matched
	 * by it.
	 */
	private static int seq = 5000;
	private Activity main;

	/** Signs {@code me} in, opens the chat page, waits until the face package and the history have loaded. */
	private void openChat(String me) throws Exception {
		main = TestApp.open(TestApp.phoneLogin(me));
		TestApp.pump(200);
		main.findViewById(R.id.main_tab_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Loaded once the face pager has its adapter and either the list holds more than
				// one entry or a toast has appeared.
				return ((ViewPager) v(R.id.jvp_fc_face)).getAdapter() != null
						&& (list().getCount() > 1 || ShadowToast.getTextOfLatestToast() != null);
			}
		});
	}

	private View v(int id) {
		return main.findViewById(id);
	}

	private ListView list() {
		return (ListView) v(R.id.mlv_chat);
	}

	/** The messages the list shows, top to bottom. */
	private List<MessageBean> rows() {
		List<MessageBean> l = new ArrayList<MessageBean>();
		for (int i = 0; i < list().getCount(); i++) {
			// The list also returns non-message items, such as header views, so only MessageBean
			// items count.
			if (list().getItemAtPosition(i) instanceof MessageBean) {
				l.add((MessageBean) list().getItemAtPosition(i));
			}
		}
		return l;
	}

	/** A row as the adapter draws it. */
	private View row(int index) {
		return row(index, null);
	}

	/** A row drawn into {@code recycled}, another row's view, as the list reuses them. */
	private View row(int index, View recycled) {
		// The list wraps the adapter in a HeaderViewListAdapter. index here counts messages, not
		// header rows.
		MsgListViewAdapter a = (MsgListViewAdapter) ((android.widget.HeaderViewListAdapter) list().getAdapter())
				.getWrappedAdapter();
		return a.getView(index, recycled, list());
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		// At most 200 x 50 ms, about 10 s. The final check fails with "timed out".
		for (int i = 0; i < 200 && !c.call(); i++) {
			TestApp.pump(50);
		}
		assertTrue("timed out", c.call());
	}

	private void waitRows(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().size() == n;
			}
		});
	}

	private static Store store() throws Exception {
		return TestApp.server().store();
	}

	/** Another phone talking to the stand-in's UDP port; returns the reply. */
	private static JSONObject udp(String self, String op, String... kv) throws Exception {
		JSONObject q = new JSONObject().put("op", op).put("self", self).put("seq", ++seq);
		for (int i = 0; i < kv.length; i += 2) {
			q.put(kv[i], kv[i + 1]);
		}
		DatagramSocket s = new DatagramSocket();
		try {
			// A missing reply throws after 3 s instead of hanging the test.
			s.setSoTimeout(3000);
			byte[] b = q.toString().getBytes("UTF-8");
			s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), TestApp.server().udpPort()));
			// 65507 bytes is the largest UDP payload over IPv4.
			byte[] buf = new byte[65507];
			// Packets with another seq, such as pushes to this member, are skipped.
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				JSONObject r = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
				if (r.optInt("seq") == seq) {
					return r;
				}
			}
		} finally {
			s.close();
		}
	}

	/** Another phone uploading a voice ("voice_up") or a picture ("image_up") over the stand-in's TCP port. */
	private static void tcpUp(String self, String op, byte[] body, byte[] body2, String... kv) throws Exception {
		// A JSON header line carrying both lengths, then body, then body2, in that order.
		JSONObject h = new JSONObject().put("op", op).put("self", self).put("size", body.length).put("psize",
				body2.length);
		for (int i = 0; i < kv.length; i += 2) {
			h.put(kv[i], kv[i + 1]);
		}
		Socket s = new Socket(InetAddress.getLoopbackAddress(), TestApp.server().tcpPort());
		try {
			OutputStream out = s.getOutputStream();
			out.write((h.toString() + "\n").getBytes("UTF-8"));
			out.write(body);
			out.write(body2);
			out.flush();
			InputStream in = s.getInputStream();
			// Reads until the end of the reply's first line, or the end of the stream, so the
			// socket closes only after the server has answered.
			while (in.read() > '\n') {
				// the reply's header line
			}
		} finally {
			s.close();
		}
	}

	/**
	 * A family of two on the stand-in before {@code me} signs in on this phone: both sign up, {@code other}
	 * applies to {@code me}'s family and {@code me} (from another phone) agrees.
	 */
	private static void family(String me, String other) throws Exception {
		Store s = store();
		for (String phone : new String[] { me, other }) {
			// Both accounts are created directly in the store with their issued codes.
			s.issueCode(phone, "register");
			s.login(phone, s.lastSmsCode(phone), null);
		}
		udp(other, "invite", "add", me, "role", "1");
		udp(me, "apply_resp", "uid", other, "agree", "1");
		// Both members must end up with the same family id.
		assertEquals(s.account(me).fid, s.account(other).fid);
	}

	private static void say(String from, String text) throws Exception {
		// The reply must carry 20202, so a rejected send fails here rather than later while
		// waiting for rows.
		assertEquals(20202, udp(from, "msg_send", "sort", "0", "text", text, "unickname", "奶奶", "time", "06.01 08:00:00")
				.optInt("what"));
	}

	private static int stored() {
		// Nothing stored may come back as null, which counts as 0.
		List<MessageBean> l = MessageDBModel.loadMessage(RuntimeEnvironment.getApplication(), SPUtils.getFID());
		return l == null ? 0 : l.size();
	}

	private static byte[] jpeg(int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void write(String path, byte[] b) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(b);
		out.close();
	}

	private void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same. (10, 10) lies inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void send(String text) {
		((EditText) v(R.id.edt_fc_text_content)).setText(text);
		v(R.id.img_fc_text_send).performClick();
	}

	@Test
	public void openChatShowsHistoryOldestFirstOrEmptyAndLocalOffline() throws Exception {
		String me = "13988010001", other = "13988010002";
		family(me, other);
		openChat(me);
		assertEquals(View.VISIBLE, v(R.id.tv_chat_null).getVisibility());
		assertEquals(0, rows().size());
		say(other, "早上好");
		say(other, "吃了吗");
		waitRows(2);
		// Switching tabs away and back reloads the history.
		v(R.id.main_tab_map).performClick();
		v(R.id.main_tab_chat).performClick();
		waitRows(2);
		assertEquals("早上好", rows().get(0).getText());
		assertEquals("吃了吗", rows().get(1).getText());
		assertEquals(View.GONE, v(R.id.tv_chat_null).getVisibility());
		assertEquals(2, stored());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the page reads the local records and shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		v(R.id.main_tab_map).performClick();
		v(R.id.main_tab_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络未连接，读取本地消息记录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("吃了吗", rows().get(1).getText());
	}

	@Test
	public void pullDownLoadsOlderHistory() throws Exception {
		String me = "13988020001", other = "13988020002";
		family(me, other);
		// 22 messages. The first load shows the newest 20, so "第3条" is on top. One pull adds the
		// other 2, and a second pull finds none.
		for (int i = 1; i <= 22; i++) {
			say(other, "第" + i + "条");
		}
		openChat(me);
		waitRows(20);
		assertEquals("第3条", rows().get(0).getText());
		pullDown();
		waitRows(22);
		assertEquals("第1条", rows().get(0).getText());
		assertEquals("第22条", rows().get(21).getText());
		pullDown();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂时没有更多消息...".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(22, rows().size());
	}

	@Test
	public void sentTextShowsOnceWithServerIdAndIsStored() throws Exception {
		String me = "13988030001";
		openChat(me);
		send("第一句");
		send("第二句");
		waitRows(2);
		// Time for a late duplicate to show before the rows are counted.
		TestApp.pump(500);
		List<Store.Msg> sent = store().family(store().account(me).fid).msgs;
		assertEquals(2, sent.size());
		assertEquals("第一句", sent.get(0).text);
		assertEquals("第一句", rows().get(0).getText());
		// The row carries the server's cid for the message.
		assertEquals(String.valueOf(sent.get(0).cid), rows().get(0).getCid());
		assertEquals("第二句", rows().get(1).getText());
		assertEquals(String.valueOf(sent.get(1).cid), rows().get(1).getCid());
		assertEquals(2, rows().size());
		assertEquals(2, stored());
		assertEquals("", ((EditText) v(R.id.edt_fc_text_content)).getText().toString());
	}

	@Test
	public void textThatBreaksARuleIsNotSent() throws Exception {
		String me = "13988040001";
		openChat(me);
		// The rules: empty text, 42 characters against a 40 limit, and an emoji written as a
		// surrogate pair.
		String[][] cases = { { "", "发送内容不能为空" },
				{ "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二", "内容超过40字" },
				{ "好\uD83D\uDE00", "发送内容请不要包含特殊字符，再试试吧" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			send(c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Valid text while offline is refused too.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("你好");
		assertEquals("网络未连接,请检查网络连接设置", ShadowToast.getTextOfLatestToast());
		TestApp.pump(500);
		// Neither the server nor the list got anything.
		assertEquals(0, store().family(store().account(me).fid).msgs.size());
		assertEquals(0, rows().size());
	}

	@Test
	public void facePanelInsertsTagWithPictureAndReceivedTextShowsFaces() throws Exception {
		String me = "13988050001", other = "13988050002";
		family(me, other);
		openChat(me);
		v(R.id.img_fc_to_face).performClick();
		assertEquals(View.VISIBLE, v(R.id.lil_fc_face_model).getVisibility());
		ViewPager pager = (ViewPager) v(R.id.jvp_fc_face);
		// The face panel has 3 pages and the first shows 20 faces. Position 3 inserts the tag
		// "/ma`fg_0003" drawn as a picture.
		assertEquals(3, pager.getAdapter().getCount());
		GridView grid = (GridView) ((ViewGroup) pager.getAdapter().instantiateItem(pager, 0)).getChildAt(0);
		assertEquals(20, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 3);
		EditText edit = (EditText) v(R.id.edt_fc_text_content);
		assertEquals("/ma`fg_0003", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		v(R.id.img_fc_text_send).performClick();
		waitRows(1);
		assertEquals("/ma`fg_0003", store().family(store().account(me).fid).msgs.get(0).text);

		say(other, "好的/ma`fg_0040");
		waitRows(2);
		TextView text = (TextView) row(1).findViewById(R.id.ftv_item_mlv_text);
		Spanned shown = (Spanned) text.getText();
		ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// The face span starts after the two characters "好的".
		assertEquals(2, shown.getSpanStart(faces[0]));
	}

	@Test
	public void liveMessageFromAnotherMemberShowsAtOnceAndIsStored() throws Exception {
		String me = "13988060001", other = "13988060002";
		family(me, other);
		openChat(me);
		say(other, "我到家了");
		waitRows(1);
		assertEquals("我到家了", rows().get(0).getText());
		assertEquals(other, rows().get(0).getUid());
		assertEquals(View.GONE, v(R.id.tv_chat_null).getVisibility());
		assertEquals(1, stored());
	}

	@Test
	public void holdToRecordSendsVoiceAndTapPlaysOthersVoice() throws Exception {
		String me = "13988070001", other = "13988070002";
		family(me, other);
		openChat(me);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] samples, int offset, int n, boolean blocking) {
				// Sleeping n/8 ms paces reads like a microphone, so the recording length follows
				// the wall clock.
				try { // a microphone delivers 8 samples a millisecond
					Thread.sleep(n / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < n; i++) {
					samples[offset + i] = (short) (3000 * Math.sin(i / 5.0));
				}
				return n;
			}
		});
		v(R.id.img_fc_to_voice).performClick();
		View hold = v(R.id.btn_fc_voice_send);
		touch(hold, MotionEvent.ACTION_DOWN);
		// Releasing at once records nothing.
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("未录音", ShadowToast.getTextOfLatestToast());

		TestApp.pump(200);
		touch(hold, MotionEvent.ACTION_DOWN);
		// After 1.5 s held, the recording dialog shows.
		TestApp.pump(1500);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		touch(hold, MotionEvent.ACTION_UP);
		waitRows(1);
		MessageBean mine = rows().get(0);
		assertEquals("2", mine.getSort());
		Store.Msg up = store().family(store().account(me).fid).msgs.get(0);
		assertEquals("语音消息 " + up.voiceMins + "”", mine.getText());
		assertEquals(String.valueOf(up.cid), mine.getCid());
		assertEquals(new File(mine.getVoice_path()).length(), up.voice.length);
		assertTrue(up.voice.length > 0);

		touch(hold, MotionEvent.ACTION_DOWN);
		// 61.5 s is over the 60 s limit, so nothing is sent and there is still 1 row.
		TestApp.pump(61500); // the recording time is measured on the wall clock
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("录音超过60秒", ShadowToast.getTextOfLatestToast());
		TestApp.pump(300);
		assertEquals(1, rows().size());

		// 1600 16-bit samples, little-endian, with only the high bytes set. Playback must write
		// exactly these 3200 bytes.
		byte[] pcm = new byte[3200];
		for (int i = 0; i < pcm.length; i += 2) {
			pcm[i + 1] = (byte) (40 * Math.sin(i / 10.0));
		}
		tcpUp(other, "voice_up", pcm, new byte[0], "text", "语音消息 1”", "voice_mins", "1", "time", "06.01 08:00:00");
		waitRows(2);
		assertEquals(pcm.length, new File(rows().get(1).getVoice_path()).length());
		final AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(android.media.AudioTrack t, byte[] data, android.media.AudioFormat f) {
				played.addAndGet(data.length);
			}
		});
		row(1).findViewById(R.id.receiveVoiceLayout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return played.get() == 3200;
			}
		});
		assertEquals(2, rows().size());

		// a received text drawn into the row of a received voice shows no voice bubble
		say(other, "听到了");
		waitRows(3);
		// The received voice row's view is reused for a received text.
		View reused = row(1);
		row(2, reused);
		assertEquals(View.GONE, reused.findViewById(R.id.receiveVoiceLayout).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesFromGalleryAndCameraAreSentAndAReceivedOneOpensFull() throws Exception {
		String me = "13988080001", other = "13988080002";
		family(me, other);
		openChat(me);
		v(R.id.img_fc_text_more).performClick();
		v(R.id.img_fc_to_pic).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(main.getCacheDir(), "picked.jpg");
		write(picked.getPath(), jpeg(Color.RED));
		// The picked file comes back as a file Uri.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		confirmPicture();
		waitRows(1);

		v(R.id.img_fc_to_camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to EXTRA_OUTPUT and returns no data, so the result intent is null.
		write(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), jpeg(Color.BLUE));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		confirmPicture();
		waitRows(2);
		List<Store.Msg> sent = store().family(store().account(me).fid).msgs;
		for (int i = 0; i < 2; i++) {
			MessageBean m = rows().get(i);
			assertEquals("3", m.getSort());
			assertEquals(String.valueOf(sent.get(i).cid), m.getCid());
			assertEquals(sent.get(i).image.length, new File(m.getImage_path()).length());
			assertEquals(sent.get(i).preview.length, new File(m.getImage_preview_path()).length());
		}

		byte[] full = jpeg(Color.GREEN), preview = jpeg(Color.YELLOW);
		// Full picture first, then its preview.
		tcpUp(other, "image_up", full, preview, "text", "", "time", "06.01 08:00:00");
		waitRows(3);
		MessageBean got = rows().get(2);
		assertEquals(preview.length, new File(got.getImage_preview_path()).length());
		View pic = row(2).findViewById(R.id.img_item_mlv_pic);
		pic.performClick();
		Intent view = null;
		// The first tap may download the full picture, so wait up to about 10 s for the view
		// intent.
		for (int i = 0; i < 200 && view == null; i++) {
			TestApp.pump(50);
			view = nextStarted();
		}
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(full.length, new File(view.getData().getPath()).length());
		// The second tap opens the stored file without waiting.
		pic.performClick();
		view = nextStarted();
		assertEquals(got.getImage_path(), view.getData().getPath());

		// a picture whose preview is not on disk (yet), drawn into another picture's row: the loading image
		View reused = row(2);
		Drawable before = ((ImageView) reused.findViewById(R.id.img_item_mlv_pic)).getDrawable();
		assertTrue(new File(rows().get(0).getImage_preview_path()).delete());
		row(0, reused);
		Drawable shown = ((ImageView) reused.findViewById(R.id.img_item_mlv_pic)).getDrawable();
		assertNotSame(before, shown);
		assertEquals(main.getResources().getDrawable(R.drawable.loading_text).getConstantState(),
				shown.getConstantState());
	}

	private void confirmPicture() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The picture is sent through the dialog's negative button.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Reset so the next call waits for a new dialog, not the one already found.
		ShadowAlertDialog.reset();
	}

	@Test
	public void tappingAnAvatarOpensThatMembersProfile() throws Exception {
		String me = "13988090001", other = "13988090002";
		family(me, other);
		openChat(me);
		say(other, "看看我");
		waitRows(1);
		send("在呢");
		waitRows(2);
		// Clear intents from earlier screens so the next one read comes from the tap.
		while (nextStarted() != null) {
			// earlier screens
		}
		// The own message's avatar opens the own centre. Another member's avatar opens that
		// member's profile with a "member" extra.
		row(1).findViewById(R.id.img_item_mlv_icon).performClick();
		assertEquals(MyCenterActivityNew.class.getName(), nextStarted().getComponent().getClassName());
		row(0).findViewById(R.id.img_item_mlv_icon).performClick();
		Intent profile = nextStarted();
		assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertNotNull(profile.getSerializableExtra("member"));
	}

	private void pullDown() throws Exception {
		ShadowToast.reset();
		// The list must be at its top for the pull to load older messages.
		list().setSelection(0);
		TestApp.pump(100);
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves from 40 to 640 in 30 px steps, with event time rising with y.
		for (int y = 40; y <= 640; y += 30) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
	}
}
