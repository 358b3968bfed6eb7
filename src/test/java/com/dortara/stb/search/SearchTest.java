/*
 * Robolectric tests for SearchActivity and its on-screen kana pad, reached after logging in. key
 * moves the pad's selection by rows and then columns before it presses centre. results waits out
 * the typing pause and then for a given number of result views. toSuggestions and toFirstResult
 * move focus to the suggestion list and the first result. The tests cover a kana search that plays
 * a result, a suggestion search, a second page of results, and a late page for an older word that
 * must not show.
 */
package com.dortara.stb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.R;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.vod.play.VodPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** J23: search with the on-screen pad. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    private SearchActivity search;
    private LinearLayout results;

    private void openSearch() {
        // Logs in with a date one year after today, then sets DECODE_MODE to 3 before the screen
        // opens.
        loginHome(LocalDate.now().plusYears(1).toString());
        Constants.DECODE_MODE = 3;
        // As the VOD list's search box opens it.
        search = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).get();
        results = search.findViewById(R.id.searchResult);
    }

    /** Moves the pad's selection to the key and presses OK, as a remote does. */
    private void key(String key) {
        GridView pad = search.findViewById(R.id.search_pad);
        // The target index comes from SearchPadAdapter.data_jp, and Math.max treats no selection
        // (-1) as position 0. Rows are matched first and columns after: on a 5-column pad, going
        // from 0 to 12 means DOWN twice to 10 and then RIGHT twice. The loop stops after 20
        // presses, and the assertion catches a key that was never reached.
        int to = Arrays.asList(SearchPadAdapter.data_jp).indexOf(key), columns = pad.getNumColumns();
        for (int i = 0, at; i < 20 && (at = Math.max(0, pad.getSelectedItemPosition())) != to; i++) {
            press(search, at / columns < to / columns ? KeyEvent.KEYCODE_DPAD_DOWN : at / columns > to / columns
                    ? KeyEvent.KEYCODE_DPAD_UP : at < to ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(to, pad.getSelectedItemPosition());
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Waits out the typing pause, then for the results. */
    private void results(int count) {
        // Idles the main looper 2100 ms so the typing pause passes and the search starts, then
        // waits for exactly count result views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        await(() -> results.getChildCount() == count);
    }

    private android.view.View focus() {
        return search.getWindow().getDecorView().findFocus();
    }

    /** From the pad: right to the suggestions. */
    private void toSuggestions() {
        // Stops after 12 presses so a layout that never reaches the suggestion list fails the test
        // instead of looping.
        for (int i = 0; i < 12 && focus().getId() != R.id.search_lx; i++) {
            press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    /** From the pad: right to the suggestions, down past them to the results, left to the first. */
    private void toFirstResult() {
        toSuggestions();
        for (int i = 0; i < 10 && focus().getId() != R.id.video_image; i++) {
            press(search, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Each result's image carries its index as a tag, so that many LEFT presses bring focus to
        // result 0.
        for (int i = (int) focus().getTag(); i > 0; i--) {
            press(search, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(0, focus().getTag());
    }

    @Test
    public void kanaTypedOnThePadSearchAndAResultPlays() {
        openSearch();
        // The small-kana key turns the last kana into its small form, giving "きょ". The request
        // sends it as the katakana "キョ".
        key("き");
        key("よ");
        key("小");
        results(3);
        assertEquals("きょ", ((TextView) search.findViewById(R.id.keyWord)).getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/api/vod/search?") && r.contains("keyword=キョ&")));
        assertEquals(List.of("ミッション東京", "ネオ東京2049", "東京ミステリー"), texts(results));

        toFirstResult();
        // One RIGHT from result 0 selects result 1, the film with id 5016, whose stream path is
        // checked below.
        press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = nextStarted(search);
        assertEquals("5016", play.getStringExtra("filmId"));
        VodPlayActivity player = open(VodPlayActivity.class, play).get();
        VideoView video = player.findViewById(R.id.vodplay_videoView1);
        await(() -> shadowOf(video).getVideoPath() != null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/501601/index.m3u8"));
    }

    @Test
    public void aSuggestionSearchesItsWordAndResultsComeInPages() {
        openSearch();
        List<String> suggestions = texts(search.findViewById(R.id.search_lx));
        assertEquals(List.of("ドラマ", "アニメ", "ミステリー", "ネコ", "SF"), suggestions);
        toSuggestions();
        // Two DOWN presses from the first suggestion reach the third one, ミステリー.
        press(search, KeyEvent.KEYCODE_DPAD_DOWN);
        press(search, KeyEvent.KEYCODE_DPAD_DOWN);
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        results(1);
        assertEquals(List.of("東京ミステリー"), texts(results));

        press(search, KeyEvent.KEYCODE_DPAD_LEFT);
        key("の"); // 14 films have ノ in their reading: a page of 10, then 4
        results(10);
        toFirstResult();
        // Ten RIGHT presses from result 0 pass the last of the ten shown. That asks for page 2 and
        // brings the count to 14, with the last film at index 13.
        for (int i = 0; i < 10; i++) {
            press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        await(() -> results.getChildCount() == 14);
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("keyword=ノ&page=2&")));
        assertEquals("病院の24時", texts(results).get(13));
    }

    @Test
    public void aPageOfAnEarlierWordComingLateIsNotShownForTheNewOne() {
        openSearch();
        key("の");
        results(10);
        toFirstResult();
        // Nine RIGHT presses reach index 9, the last result. The extra key-down below triggers the
        // page-2 request without a key-up.
        for (int i = 0; i < 9; i++) {
            press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Right on the last result asks for page 2; a suggestion is picked before it comes.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ListView suggestions = search.findViewById(R.id.search_lx);
        suggestions.performItemClick(suggestions.getChildAt(2), 2, 2); // ミステリー
        await(() -> backend.requests().stream().anyMatch(r -> r.contains("keyword=ノ&page=2&")));
        // After the page-2 request is seen, a further 300 ms passes. Its film must still be
        // absent, because the suggestion replaced the word.
        long asked = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() > asked + 300);
        assertFalse(texts(results).contains("病院の24時"));
        results(1);
        assertEquals(List.of("東京ミステリー"), texts(results));
    }
}
