package com.dangdang.original.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.AppTestSupport;
import com.dangdang.original.AppTestSupport.Messages;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.BookReviewRequest;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetCertificateRequest;
import com.dangdang.original.network.request.SearchRequest;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.service.ChapterLoadService;
import com.dangdang.original.reader.service.IChapterLoader;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.original.store.domain.StoreSearchListHolder;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.utils.DangDangParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The store server's replacement, reached through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.server();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.resetSingletons();
	}

	private void signIn(String name) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppTestSupport.server().signIn(name));
		DangDangParams.updatePublicParams(DDOriginalApp.getInstance2(), params);
	}

	@Test
	public void searchReturnsOnlyMatchingBooks() {
		Messages messages = new Messages();
		DDOriginalApp.getInstance2().sendRequest(new SearchRequest("lighthouse", 0, 9, messages), "test");
		Message msg = messages.await(135, 136);
		assertEquals(135, msg.what);
		StoreSearchListHolder holder = (StoreSearchListHolder) msg.obj;
		assertEquals(1, holder.getSearchList().size());
		assertEquals("Letters from the Lighthouse", holder.getSearchList().get(0).getTitle());
	}

	@Test
	public void addedCommentIsListed() throws Exception {
		signIn("reviewer");
		Messages messages = new Messages();
		BookReviewRequest add = new BookReviewRequest("addBookReview", messages);
		add.setAddReviewParams("Quiet", "A calm book for winter nights", "2004", 0, 4f);
		DDOriginalApp.getInstance2().sendRequest(add, "test");
		assertEquals(153, messages.await(153, 154, 119).what);

		BookReviewRequest list = new BookReviewRequest("getBookReviewBySale", 0, 19, messages);
		list.setSaleAndType("2004", 0);
		DDOriginalApp.getInstance2().sendRequest(list, "test");
		Message msg = messages.await(120);
		boolean found = false;
		for (StoreCommentListHolder.Comment c : ((StoreCommentListHolder) msg.obj).getBookReviewList()) {
			found |= "A calm book for winter nights".equals(c.getComment());
		}
		assertTrue(found);
	}

	@Test
	public void buyingWithoutBalanceIsRefused() throws Exception {
		signIn("buyer");
		Messages messages = new Messages();
		DDOriginalApp.getInstance2().sendRequest(new BuyMediaRequest(1, "2003", "1003", null, null, messages), "test");
		Message msg = messages.await(175, 176);
		assertEquals(176, msg.what);
		assertEquals("18001", ((ResultExpCode) msg.obj).errorCode);
	}

	private JSONObject certificate(String mediaId) {
		final String[] answer = new String[1];
		DDOriginalApp.getInstance2().sendRequest(new GetCertificateRequest(new OnCommandListener<String>() {
			@Override
			public void onSuccess(String data, NetResult result) {
				answer[0] = data;
			}

			@Override
			public void onFailed(NetResult result) {
				answer[0] = "{}";
			}
		}, mediaId, null), "test");
		assertTrue(AppTestSupport.idleUntil(() -> answer[0] != null));
		return JSON.parseObject(answer[0]);
	}

	@Test
	public void certificateOnlyForWhatTheAccountMayRead() throws Exception {
		signIn("reader");
		JSONObject free = certificate("1001");
		String key = free.getJSONObject("data").getString("certificate");
		assertTrue(com.example.storeserver.StoreServer.isIssuedCertificate(key, "1001"));
		JSONObject paid = certificate("1003");
		assertFalse("0".equals(paid.getJSONObject("status").getString("code")));
		assertNull(paid.getJSONObject("data") == null ? null : paid.getJSONObject("data").getString("certificate"));
	}

	@Test
	public void paidChapterDownloadAnswersBuyInfo() throws Exception {
		signIn("chapterreader");
		IChapterLoader loader = (IChapterLoader) Robolectric.buildService(ChapterLoadService.class).create().get()
				.onBind(new Intent());
		Messages messages = new Messages();
		loader.downloadMedia("1003", "100302", messages);
		Message msg = messages.await(2);
		assertNotNull(msg);
		assertEquals(1, msg.arg1);
		assertEquals(10004, msg.arg2);
		assertTrue(msg.obj instanceof BuyInfo);
	}
}
