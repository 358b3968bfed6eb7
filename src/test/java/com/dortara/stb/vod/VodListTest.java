/*
 * Walks from Home to the VOD list with the remote. It finds the group 映画, opens VodListActivity
 * from the intent Home starts, and checks that the first category loads both of its pages into one
 * grid. Moving the selection must update the page and title labels, and OK must open the film's
 * detail. Choosing another category must replace the grid's films, and the search box must open
 * SearchActivity.
 */
package com.dortara.stb.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortara.stb.AppTestBase;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.search.SearchActivity;
import com.dortara.stb.vod.voddetail.VodDetailActivity;
import com.dortara.stb.vod.vodlist.VodListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

/** J19: the VOD list, opened from Home's VOD group. */
@RunWith(RobolectricTestRunner.class)
public class VodListTest extends AppTestBase {

    @Test
    public void aCategoryFillsThePagedGridAndAFilmOpensItsDetail() {
        // The account ends a year from today, so the login is accepted.
        HomeActivity home = loginHome(LocalDate.now().plusYears(1).toString()).get();
        AbsListView groups = home.findViewById(R.id.home_groupList);
        // At most three LEFTs. The loop stops as soon as the group list has the focus, so it is
        // safe whether the focus starts there or further right.
        for (int i = 0; i < 3 && !groups.hasFocus(); i++) {
            press(home, KeyEvent.KEYCODE_DPAD_LEFT); // back to the groups if the channels have the focus
        }
        // At most ten DOWNs, so a missing group ends the loop and the test fails later instead of
        // hanging.
        for (int i = 0; i < 10 && !texts(groups.getSelectedView()).contains("映画"); i++) {
            press(home, KeyEvent.KEYCODE_DPAD_DOWN); // to the group 映画 (pid=35)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays out late replies
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        VodListActivity list = open(VodListActivity.class, nextStarted(home)).get();
        GridView grid = list.findViewById(R.id.vodlist_content);
        // The first category (すべて: 20 films, pages of 10) fills the grid once the menu rests on
        // it; its first page fits the screen, so the next page follows.
        await(() -> list.findViewById(R.id.vodlist_filter).hasFocus());
        // Advances the main looper's clock, so the category load that waits for the menu to rest
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // 20 films: both pages of ten, the second fetched without a key press.
        await(() -> grid.getCount() == 20);
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(java.util.List.of("映画", "アクション", "ラストサムライ・ゼロ")));
        // The request log shows that page 2 of category 350 was asked for.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/api/vod/list?") && r.contains("film_cate_id=350&page=2")));

        press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 3; i++) {
            press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // From position 0, three DOWNs land on 15, which means rows of five. With 20 films,
        // position 15 is on the fourth and last row, matching the label 4/4.
        assertEquals(15, grid.getSelectedItemPosition());
        assertEquals("4/4", ((TextView) list.findViewById(R.id.vodList_curPage)).getText().toString());
        assertEquals("ネオ東京2049", ((TextView) list.findViewById(R.id.vodList_curVideo)).getText().toString());
        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = nextStarted(list);
        assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5016", detail.getStringExtra("filmId"));
        assertEquals("ネオ東京2049", detail.getStringExtra("title"));

        // Another category: only its films, after the menu rests on it.
        press(list, KeyEvent.KEYCODE_DPAD_LEFT);
        // DOWN on the category menu moves to the next category. The grid changes only after the
        // menu rests, hence the idle and the wait for five films.
        press(list, KeyEvent.KEYCODE_DPAD_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        await(() -> grid.getCount() == 5);
        assertTrue(texts(grid).contains("鋼鉄の拳"));
        assertFalse(texts(grid).contains("ねこ課長"));

        // The search box opens the search screen.
        press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        // UP from the grid's top row reaches the search box.
        press(list, KeyEvent.KEYCODE_DPAD_UP);
        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SearchActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }
}
