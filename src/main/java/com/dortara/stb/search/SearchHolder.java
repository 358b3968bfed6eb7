/*
 * Builds the on-screen search for a kana or Latin key pad and keeps the typed text in one shared
 * StringBuilder. Key taps append to that text, and each edit passes it through watchTextChange
 * into handlerInputText. handlerInputText folds the marker keys into voiced, semi-voiced or small
 * kana and maps the result through the application's switchTable. It then hands the key to the
 * activity. Results come back through drawSearchResult, while setNodataVis, clickType and
 * setBufferVis switch the result row, the no-data view and the buffer view. The static marker maps
 * must be filled before any text is processed.
 */
package com.dortara.stb.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.tool.ImageLoaderUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.vod.vodlist.VideoListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * SearchView Holder
 */
public class SearchHolder {

    /**
     * Owning activity: used to look up views and inflate items, and it receives the setKey,
     * loadMoreData, clickLogo and clear calls.
     */
    private SearchActivity mContext;
    /**按日文*/
    public boolean isJp = true;
    public Button clearAll;
    /**删除一个*/
    public View clearOne;
    /**键盘*/
    public GridView searchPad;
    public SearchPadAdapter searchPadAdapter;
    /**历史纪录*/
    public ListView search_lx;
    /**
     * Raw typed text and the only input handlerInputText reads. Folding rewrites it in place, so
     * after か" becomes が, one delete removes the whole が.
     */
    private StringBuilder originalText = new StringBuilder();
    public TextView searchTextView;
    /**搜索结果*/
    public LinearLayout searchResult;
    private SearchHistoryAdapter historyAdapter;
    private VideoListAdapter mAdapter;
    /**无数据的view*/
    public View noData;
    public View bufferLayout;

    /**拾音化数组*/
    public static String[] dakutenArray = new String[]{"か", "き", "く", "け", "こ", "さ", "し",
            "す", "せ", "そ", "た", "ち", "つ", "て", "と", "は", "ひ", "ふ", "へ", "ほ"};
    /**句号数组*/
    public static String[] handakutenArray = new String[]{"は", "ひ", "ふ", "へ", "ほ"};
    /**小数组*/
    public static String[] smallKanaBaseArray = new String[]{"きや", "きゆ", "きよ", "しや", "しゆ", "しよ",
            "ちや", "ちゆ", "ちよ", "にや", "にゆ", "によ", "ひや", "ひゆ", "ひよ", "みや", "みゆ", "みよ",
            "りや", "りゆ", "りよ", "ぎや", "ぎゆ", "ぎよ", "じや", "じゆ", "じよ", "びや", "びゆ", "びよ",
            "ぴや", "ぴゆ", "ぴよ"};
    /**小数组*/
    public static String[] smallKanaArray = new String[]{"きゃ", "きゅ", "きょ", "しゃ", "しゅ",
            "しょ", "ちゃ", "ちゅ", "ちょ", "にゃ", "にゅ", "にょ", "ひゃ", "ひゅ", "ひょ", "みゃ",
            "みゅ", "みょ", "りゃ", "りゅ", "りょ", "ぎゃ", "ぎゅ", "ぎょ", "じゃ", "じゅ", "じょ",
            "びゃ", "びゅ", "びょ", "ぴゃ", "ぴゅ", "ぴょ"};
    /**拾音化的对应**/
    public static HashMap<String, String> dakutenMap = new HashMap<String, String>();
    /**句号的对应**/
    public static HashMap<String, String> handakutenMap = new HashMap<String, String>();
    /**小字**/
    public static HashMap<String, String> smallKanaMap = new HashMap<String, String>();

    /**
     * initData runs before initView so the maps are filled before any listener can process text.
     * The views looked up must already be in the activity's layout, or the listener calls throw on
     * null.
     */
    public SearchHolder(SearchActivity mContext) {
        this.mContext = mContext;
        initData();
        initView();
    }

    /**
     * Each key is the base kana followed by its marker key, matching the text the pad produces, so
     * tapping か then " gives the key か".
     */
    private void initData() {
        //拾音化
        dakutenMap.put("か\"", "が");
        dakutenMap.put("き\"", "ぎ");
        dakutenMap.put("く\"", "ぐ");
        dakutenMap.put("け\"", "げ");
        dakutenMap.put("こ\"", "ご");
        dakutenMap.put("さ\"", "ざ");
        dakutenMap.put("し\"", "じ");
        dakutenMap.put("す\"", "ず");
        dakutenMap.put("せ\"", "ぜ");
        dakutenMap.put("そ\"", "ぞ");
        dakutenMap.put("た\"", "だ");
        dakutenMap.put("ち\"", "ぢ");
        dakutenMap.put("つ\"", "づ");
        dakutenMap.put("て\"", "で");
        dakutenMap.put("と\"", "ど");
        dakutenMap.put("は\"", "ば");
        dakutenMap.put("ひ\"", "び");
        dakutenMap.put("ふ\"", "ぶ");
        dakutenMap.put("へ\"", "べ");
        dakutenMap.put("ほ\"", "ぼ");
        //句号
        handakutenMap.put("は。", "ぱ");
        handakutenMap.put("ひ。", "ぴ");
        handakutenMap.put("ふ。", "ぷ");
        handakutenMap.put("へ。", "ぺ");
        handakutenMap.put("ほ。", "ぽ");
        //小字
        smallKanaMap.put("きや小", "きゃ");
        smallKanaMap.put("きゆ小", "きゅ");
        smallKanaMap.put("きよ小", "きょ");
        smallKanaMap.put("しや小", "しゃ");
        smallKanaMap.put("しゆ小", "しゅ");
        smallKanaMap.put("しよ小", "しょ");
        smallKanaMap.put("ちや小", "ちゃ");
        smallKanaMap.put("ちゆ小", "ちゅ");
        smallKanaMap.put("ちよ小", "ちょ");
        smallKanaMap.put("にや小", "にゃ");
        smallKanaMap.put("にゆ小", "にゅ");
        smallKanaMap.put("によ小", "にょ");
        smallKanaMap.put("ひや小", "ひゃ");
        smallKanaMap.put("ひゆ小", "ひゅ");
        smallKanaMap.put("ひよ小", "ひょ");
        smallKanaMap.put("みや小", "みゃ");
        smallKanaMap.put("みゆ小", "みゅ");
        smallKanaMap.put("みよ小", "みょ");
        smallKanaMap.put("りや小", "りゃ");
        smallKanaMap.put("りゆ小", "りゅ");
        smallKanaMap.put("りよ小", "りょ");
        smallKanaMap.put("ぎや小", "ぎゃ");
        smallKanaMap.put("ぎゆ小", "ぎゅ");
        smallKanaMap.put("ぎよ小", "ぎょ");
        smallKanaMap.put("じや小", "じゃ");
        smallKanaMap.put("じゆ小", "じゅ");
        smallKanaMap.put("じよ小", "じょ");
        smallKanaMap.put("びや小", "びゃ");
        smallKanaMap.put("びゆ小", "びゅ");
        smallKanaMap.put("びよ小", "びょ");
        smallKanaMap.put("ぴや小", "ぴゃ");
        smallKanaMap.put("ぴゆ小", "ぴゅ");
        smallKanaMap.put("ぴよ小", "ぴょ");
    }


    private void initView() {
        clearAll = (Button) mContext.findViewById(R.id.search_clearAll);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEditText();
            }
        });
        clearOne = mContext.findViewById(R.id.clearOne);
        clearOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastChar();
            }
        });
        // Flips between kana and Latin keys; the typed text is kept, only the pad contents change.
        mContext.findViewById(R.id.swich2jp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJp = !isJp;
                searchPadAdapter.setJp(isJp);
            }
        });
        searchTextView = (TextView) mContext.findViewById(R.id.keyWord);

        searchPad = (GridView) mContext.findViewById(R.id.search_pad);
        searchPadAdapter = new SearchPadAdapter(mContext, isJp);
        searchPad.setAdapter(searchPadAdapter);
        search_lx = (ListView) mContext.findViewById(R.id.search_lx);
        // A history entry is searched directly and its keyword label shown, but originalText is
        // left as it was.
        search_lx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemAtPosition = parent.getItemAtPosition(position);
                if (itemAtPosition != null && itemAtPosition instanceof String) {
                    String key = (String) itemAtPosition;
                    showKeyword(key);
                    LogUtil.i("0404", "onItemClick->" + key);
                    mContext.setKey(key.trim());
                }
            }
        });
        searchResult = (LinearLayout) mContext.findViewById(R.id.searchResult);

        noData = mContext.findViewById(R.id.searchlist_noData);
        bufferLayout = mContext.findViewById(R.id.buffer_layout);

        // The kana pad has single-space filler cells; trimming makes them empty, so tapping one
        // adds nothing.
        searchPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                String keyValue = textView.getText().toString();
                if (!TextUtils.isEmpty(keyValue.trim())) {
                    addEditText(keyValue);
                }
            }
        });
        // The blank key is the only way to type a space; trailing spaces are later trimmed from
        // the key sent to the activity.
        mContext.findViewById(R.id.search_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEditText(" ");
            }
        });
        // Re-runs processing on the current text, which sends the same key to the activity again.
        mContext.findViewById(R.id.search_do).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchTextChange(originalText.toString());
            }
        });
    }

    /**
     * draw 搜索的历史
     *
     * @param records
     */
    public void showHistory(ArrayList<String> records) {
        // Only the first call uses records to build the adapter. Later calls ignore the argument
        // and just notify the existing adapter, so the first list must be the one that changes.
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter(mContext, records);
            search_lx.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the keyword in quotes followed by the search_result_tip string.
     */
    private void showKeyword(String key) {
        TextView searchKeyword = (TextView) mContext.findViewById(R.id.search_keyword);
        searchKeyword.setVisibility(View.VISIBLE);
        searchKeyword.setText("'" + key + "'" + mContext.getString(R.string.search_result_tip));
    }

    /**
     * draw 搜索的结果
     *
     * @param list
     */
    public void drawSearchResult(List<VodDetail> list, boolean isLoadMore) {
        LogUtil.i("0404", "drawSearchResult->" + list + " isLoadMore->" + isLoadMore);
        // A new search replaces the row, and load-more appends to it.
        if (!isLoadMore) {
            searchResult.removeAllViews();
        }
        if (!Tool.isListEmpty(list)) {
            // Tags continue from the current child count: with 10 items shown, a new page of 5 is
            // tagged 10 to 14, so each tag equals the item's child index.
            int index = searchResult.getChildCount();
            LogUtil.i("0404", "beigin index->" + index);

            for (final VodDetail detail : list) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.search_result_item, null);
                ImageView video_image = (ImageView) view.findViewById(R.id.video_image);
                video_image.setTag(index);
                //聚焦时跑马灯
                final TextView title = (TextView) view.findViewById(R.id.video_name);
                // The title scrolls only while its poster has focus and goes back to an end
                // ellipsis when focus leaves.
                video_image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        } else {
                            title.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
                video_image.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    // The tag is the item's position in searchResult, set when the
                                    // item was added.
                                    int tag = (int) v.getTag();
                                    // Right on the last item asks for the next page and consumes
                                    // the key, so focus does not leave the row.
                                    if (tag == searchResult.getChildCount() - 1) {
                                        //最后一个
                                        LogUtil.e("0404", "the last one");
                                        mContext.loadMoreData();
                                        return true;
                                    }
                                    // Otherwise focus moves to the next item view; if that child
                                    // is missing, the key falls through.
                                    int rightIndex = tag + 1;
                                    LogUtil.e("0404", "rightIndex->" + rightIndex);
                                    try {
                                        View view = searchResult.getChildAt(rightIndex);
                                        if (view != null) {
                                            view.requestFocus();
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.e("0404", "epgInfoView-right error->" + e.getMessage());
                                    }
                                    break;
                            }
                        }
                        // Any other key or action goes back to the default focus handling.
                        return false;
                    }
                });
                video_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.clickLogo(detail);
                    }
                });
                ImageLoaderUtil.displaySearchImage(detail.getLogo(), video_image, R.drawable.vod_default_poster);
                title.setText(detail.getPgrpName());
                // Items sit side by side in the row, each with a right margin of 20 pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = 20;
                searchResult.addView(view, layoutParams);
                index++;
            }
        }
    }

    /**
     * 处理用户区输入的词语
     */
    private String handlerInputText() {
        // Two passes. First, marker keys are folded: " after a kana in dakutenArray, 。 after one in
        // handakutenArray, and 小 after a pair in smallKanaBaseArray, so しよ小 becomes しょ. A marker without a valid
        // base is dropped, so あ" becomes あ. Second, the folded text is mapped through the
        // application's switchTable into the key sent to the activity, while the folded kana
        // itself is returned for the input box.
        LogUtil.i("0330", "handlerInputText->" + originalText);
        // Empty text is returned as is, and no key is sent to the activity.
        if (!TextUtils.isEmpty(originalText)) {
            char[] textChars = originalText.toString().toCharArray();
            for (int i = 0; i < textChars.length; i++) {
                char ch = textChars[i];
                LogUtil.i("0330", "ch->" + ch);
                if (String.valueOf(ch).equals("\"")) {
                    //处理拾音化
                    if (i > 0) {
                        LogUtil.i("0330", "i->" + i);
                        String before = "" + textChars[i - 1];
                        LogUtil.i("0330", "before->" + before);
                        if (!TextUtils.isEmpty(before) && Arrays.asList(dakutenArray).contains(before)) {
                            String dakutenKey = before + ch;
                            LogUtil.i("0330", "dakutenKey->" + dakutenKey);
                            // For か" the quote is at i = 1, and replace(0, 2, が) swaps both
                            // characters for one.
                            originalText = originalText.replace(i - 1, i + 1, dakutenMap.get(dakutenKey));
                        } else {
                            LogUtil.i("0330", "before not in dakutenArray and replace syh");
                            // A quote after a kana not in dakutenArray, such as あ, is removed and
                            // the kana stays.
                            originalText.deleteCharAt(i);
                            LogUtil.i("0330", "originalText->" + originalText);
                        }
                    } else {
                        LogUtil.i("0330", "before is null and replace syh");
                        originalText.deleteCharAt(i);
                        LogUtil.i("0330", "originalText->" + originalText);
                    }
                } else if (String.valueOf(ch).equals("。")) {
                    //处理句号化
                    if (i > 0) {
                        LogUtil.i("0330", "i->" + i);
                        String before = "" + textChars[i - 1];
                        LogUtil.i("0330", "before->" + before);
                        if (!TextUtils.isEmpty(before) && Arrays.asList(handakutenArray).contains(before)) {
                            String handakutenKey = before + ch;
                            LogUtil.i("0330", "handakutenKey->" + handakutenKey);
                            // For は。, replace(0, 2, ぱ) turns the two characters into one.
                            originalText = originalText.replace(i - 1, i + 1, handakutenMap.get(handakutenKey));
                        } else {
                            LogUtil.i("0330", "before not in handakutenArray and replace juhao");
                            originalText.deleteCharAt(i);
                            LogUtil.i("0330", "originalText->" + originalText);
                        }
                    } else {
                        LogUtil.i("0330", "before is null and replace juhao");
                        originalText.deleteCharAt(i);
                        LogUtil.i("0330", "originalText->" + originalText);
                    }
                } else if (String.valueOf(ch).equals("小")) {
                    //处理小字变大
                    LogUtil.i("0330", "i->" + i);
                    // 小 needs two characters before it; with fewer it is deleted, so か小 becomes か.
                    if (i > 1) {
                        String one = "" + textChars[i - 2];
                        String two = "" + textChars[i - 1];
                        String pair = one + two;
                        LogUtil.i("0330", "one->" + one + " two->" + two + " pair->" + pair);
                        if (!TextUtils.isEmpty(pair) && Arrays.asList(smallKanaBaseArray).contains(pair)) {
                            String smallKanaKey = pair + ch;
                            LogUtil.i("0330", "smallKanaKey->" + smallKanaKey);
                            // For しよ小 the marker is at i = 2, and replace(0, 3, しょ) swaps all
                            // three characters.
                            originalText = originalText.replace(i - 2, i + 1, smallKanaMap.get(smallKanaKey));
                        } else {
                            LogUtil.i("0330", "pair not in smallKanaBaseArray and replace xiao");
                            originalText.deleteCharAt(i);
                            LogUtil.i("0330", "originalText->" + originalText);
                        }
                    } else {
                        LogUtil.i("0330", "before donot have two and replace xiao");
                        originalText.deleteCharAt(i);
                        LogUtil.i("0330", "originalText->" + originalText);
                    }

                }
            }
            //判断是否有双小字拼接
            if (!TextUtils.isEmpty(originalText)) {
                String searchLetter = originalText.toString();
                LogUtil.i("0330", "final searchLetter->" + searchLetter);
                // Small-kana pairs are mapped first, so a pair like きゃ is replaced as one unit
                // before single characters are looked up. A pair with no non-empty mapping stays
                // as typed.
                for (int i = 0; i < smallKanaArray.length; i++) {
                    String smallKanaKey = smallKanaArray[i];
                    String value = getValue(smallKanaKey);
                    if (!TextUtils.isEmpty(value)) {
                        searchLetter = searchLetter.replace(smallKanaKey, value);
                    }
                }
                LogUtil.i("0330", "after replace, searchLetter->" + searchLetter);
                textChars = searchLetter.toCharArray();
                // Each character found in switchTable is swapped for its value with
                // String.replace, which changes every copy of that character in searchLetter.
                // Characters with no value stay unchanged.
                for (int i = 0; i < textChars.length; i++) {
                    String key = String.valueOf(textChars[i]);
                    String value = getValue(key);
                    if (!TextUtils.isEmpty(value)) {
                        searchLetter = searchLetter.replace(key, value);
                    } else {
                        LogUtil.i("0330", "value is null,key->" + key);
                    }
                }
                // The label shows the folded kana, while setKey receives the switchTable form.
                showKeyword(originalText.toString());
                LogUtil.i("0330", "final searchLetter->" + searchLetter);
                mContext.setKey(searchLetter.trim());
            }
        }
        // Returns the folded text, or an empty string if the markers folded everything away.
        return originalText.toString();
    }

    /**获取映射值**/
    private String getValue(String key) {
        // A null table or an empty key gives ""; a key missing from the table gives null. Callers
        // test both with TextUtils.isEmpty.
        if(!TextUtils.isEmpty(key) && MujiTVApplication.switchTable != null) {
            return MujiTVApplication.switchTable.get(key);
        }else{
            return "";
        }
    }

    /**
     * Called when results arrive: the buffer view is always hidden, and either the no-data view or
     * the result row is shown.
     */
    public void setNodataVis(boolean nodata) {
        bufferLayout.setVisibility(View.GONE);
        if (nodata) {
            noData.setVisibility(View.VISIBLE);
            setRightView(false);
        } else {
            noData.setVisibility(View.GONE);
            setRightView(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden.
     */
    private void setRightView(boolean show) {
        searchResult.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A new search shows only the buffer view. For load-more the current results stay visible.
     */
    public void clickType(boolean loadMore) {
        if (!loadMore) {
            bufferLayout.setVisibility(View.VISIBLE);
            setRightView(false);
            noData.setVisibility(View.GONE);
        }
    }

    public void setBufferVis(boolean show) {
        if (bufferLayout != null) {
            bufferLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * 清空搜索框中的内容
     */
    private void clearEditText() {
        // Clearing routes through the empty branch of watchTextChange, which resets the screen and
        // calls the activity's clear.
        originalText.setLength(0);
        watchTextChange(originalText.toString());
    }

    /**
     * 删除一个
     */
    private void deleteLastChar() {
        LogUtil.e("0404", "deleteLastChar->" + originalText);
        // With nothing typed this does nothing, so the activity is not told of any change.
        if (originalText != null && originalText.length() > 0) {
            originalText = originalText.deleteCharAt(originalText.length() - 1);
            LogUtil.e("0404", "after deleteLastChar->" + originalText);
            watchTextChange(originalText.toString());
        }
    }

    /**
     * 给搜索框添加
     *
     * @param text
     */
    public void addEditText(String text) {
        // Every appended key reprocesses the whole text, so each tap sends a new key to the
        // activity.
        originalText.append(text);
        watchTextChange(originalText.toString());
    }

    /**
     * searchText 改变时
     * @param searchtext
     */
    private void watchTextChange(String searchtext) {
        LogUtil.i("0330","watchTextChange: "+searchtext);
        // The argument is only checked for emptiness; handlerInputText works on originalText
        // itself.
        if(!TextUtils.isEmpty(searchtext)) {
            final String handlerString = handlerInputText();
            // A lone marker key folds away to nothing, which resets the screen as empty text does.
            if (TextUtils.isEmpty(handlerString)) {
                watchTextChange(handlerString);
                return;
            }
            searchTextView.setText(handlerString);
            mContext.findViewById(R.id.search_keyword).setVisibility(View.VISIBLE);
        } else {
            // Empty text puts back the placeholder and hides the results, no-data and buffer views
            // and the keyword label.
            searchTextView.setText(R.string.search_search);
            setRightView(false);
            noData.setVisibility(View.GONE);
            bufferLayout.setVisibility(View.GONE);
            mContext.clear();
            mContext.findViewById(R.id.search_keyword).setVisibility(View.GONE);
        }
    }

}
