/*
 * Turns smiley text codes inside a CharSequence into inline images, and builds single-image
 * sequences for a picker that can be mapped back to their code. The constructor loads the codes
 * from a string-array resource and pairs each one by index with DEFAULT_SMILEY_RES_IDS in
 * mSmileyToRes. It then compiles one alternation regex of all codes. replace and replaceText scan
 * text with that regex and attach an ImageSpan over each match. The static members share mContext
 * and mSmileyTexts, which only the constructor sets, so a SmileyParser must be built before
 * getSmileByPosition is called.
 */
package com.zallevan.officehelper.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    /**
     * Static and overwritten by each construction, so every instance and the static helpers use
     * the context passed to the most recent constructor.
     */
    private static Context mContext;
    private HashMap<String, Integer> mSmileyToRes;
    private Pattern mPattern;
    /**
     * Index i holds the code drawn by DEFAULT_SMILEY_RES_IDS[i]; set by the constructor and read
     * by getSmileByPosition.
     */
    public static String[] mSmileyTexts = null;

    public final static int PERPAGE_IMAGE_SIZE = 21;
    /**
     * Remembers the code each sequence returned by getSmileByPosition stands for. The true flag
     * orders entries by access, so every get moves the entry it finds to the end. Each call to
     * getSmileByPosition adds an entry, and nothing here removes one.
     */
    private static LinkedHashMap<CharSequence, String> smileTexts = new LinkedHashMap(5, 0.75f,
            true);

    public SmileyParser(Context context) {
        mContext = context;
        // Must be loaded before the two builders run, since both read this array.
        mSmileyTexts = mContext.getResources().getStringArray(R.array.smiley_text_array);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
    }

    private HashMap<String, Integer> buildSmileyToRes() {
        // The two lists pair by index, so their lengths must match. The id array holds 85 + 170 +
        // 56 = 311 entries, so the string array needs 311 as well.
        if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);
        // Walking from the end means that when a code appears twice, the put for the lower index
        // runs last and wins. For example, equal texts at 3 and 90 both map to the id at index 3.
        for (int i = mSmileyTexts.length - 1; i >= 0; i--) {
            smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
        }
        return smileyToRes;
    }

    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
        patternString.append('(');
        // At each position the codes are tried in array order, so a code listed before a longer
        // one that starts with it wins. With ":)" before ":))", the text ":))" matches ":)" and
        // leaves one ")" as plain text.
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Returns a text replaced with images according to the mapping bettwen
     * resource and text
     */
    public CharSequence replace(CharSequence text) {
        // Stays null when text is null, so callers get null back rather than an empty sequence.
        SpannableStringBuilder builder = null;
        if (text != null) {
            builder = new SpannableStringBuilder(text);
            Matcher matcher = mPattern.matcher(text);
            // Each find resumes after the previous match, so matches never overlap and each one
            // gets a single span.
            while (matcher.find()) {
                // Every match is one of the codes, so the lookup finds a resource id for it.
                int resId = mSmileyToRes.get(matcher.group()).intValue();

                Drawable d;
                d = mContext.getResources().getDrawable(resId);

                // The inset adds transparent margin so that neighbouring images do not touch. The
                // picture keeps the NormalSmileySize square, and the bounds grow by the inset on
                // each side. If dip2px(2) gives 4, dip2px(1) gives 2 and the size is 40 px, the
                // bounds are 48 by 44.
                int dRWHInterval = PlatformUtil.dip2px(2);
                int dHeightVInterval = PlatformUtil.dip2px(1);
                d = new InsetDrawable(d, dRWHInterval, dHeightVInterval, dRWHInterval,
                        dHeightVInterval);

                if (d != null) {
                    int normalSmileySize = mContext.getResources().getDimensionPixelSize(
                            R.dimen.NormalSmileySize);
                    d.setBounds(0, 0, normalSmileySize + dRWHInterval * 2, normalSmileySize
                            + dHeightVInterval * 2);
                    // ALIGN_BOTTOM lines the image's bottom up with the bottom of the line rather
                    // than with the text baseline.
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    // The span covers exactly the matched text, so deleting that text removes the
                    // image. The exclusive ends keep text inserted beside the span out of it.
                    builder.setSpan(span, matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    public CharSequence replaceText(CharSequence text) {
        // Unlike replace, this keeps each drawable at its intrinsic size with no inset and aligns
        // it to the baseline.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int resId = mSmileyToRes.get(matcher.group()).intValue();
            Drawable d;
            d = mContext.getResources().getDrawable(resId);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Return the resource indentify list
     */
    public static final int[] DEFAULT_SMILEY_RES_IDS = {R.drawable.new_ics_0, R.drawable.new_ics_1, R.drawable.new_ics_2,
            R.drawable.new_ics_3, R.drawable.new_ics_4, R.drawable.new_ics_5, R.drawable.new_ics_6, R.drawable.new_ics_7,
            R.drawable.new_ics_8, R.drawable.new_ics_9, R.drawable.new_ics_10, R.drawable.new_ics_11, R.drawable.new_ics_12,
            R.drawable.new_ics_13, R.drawable.new_ics_14, R.drawable.new_ics_15, R.drawable.new_ics_16, R.drawable.new_ics_17,
            R.drawable.new_ics_18, R.drawable.new_ics_19, R.drawable.new_ics_20, R.drawable.new_ics_21, R.drawable.new_ics_22,
            R.drawable.new_ics_23, R.drawable.new_ics_24, R.drawable.new_ics_25, R.drawable.new_ics_26, R.drawable.new_ics_27,
            R.drawable.new_ics_28, R.drawable.new_ics_29, R.drawable.new_ics_30, R.drawable.new_ics_31, R.drawable.new_ics_32,
            R.drawable.new_ics_33, R.drawable.new_ics_34, R.drawable.new_ics_35, R.drawable.new_ics_36, R.drawable.new_ics_37,
            R.drawable.new_ics_38, R.drawable.new_ics_39, R.drawable.new_ics_40, R.drawable.new_ics_41, R.drawable.new_ics_42,
            R.drawable.new_ics_43, R.drawable.new_ics_44, R.drawable.new_ics_45, R.drawable.new_ics_46, R.drawable.new_ics_47,
            R.drawable.new_ics_48, R.drawable.new_ics_49, R.drawable.new_ics_50, R.drawable.new_ics_51, R.drawable.new_ics_52,
            R.drawable.new_ics_53, R.drawable.new_ics_54, R.drawable.new_ics_55, R.drawable.new_ics_56, R.drawable.new_ics_57,
            R.drawable.new_ics_58, R.drawable.new_ics_59, R.drawable.new_ics_60, R.drawable.new_ics_61, R.drawable.new_ics_62,
            R.drawable.new_ics_63, R.drawable.new_ics_64, R.drawable.new_ics_65, R.drawable.new_ics_66, R.drawable.new_ics_67,
            R.drawable.new_ics_68, R.drawable.new_ics_69, R.drawable.new_ics_70, R.drawable.new_ics_71, R.drawable.new_ics_72,
            R.drawable.new_ics_73, R.drawable.new_ics_74, R.drawable.new_ics_75, R.drawable.new_ics_76, R.drawable.new_ics_77,
            R.drawable.new_ics_78, R.drawable.new_ics_79, R.drawable.new_ics_80, R.drawable.new_ics_81, R.drawable.new_ics_82,
            R.drawable.new_ics_83, R.drawable.new_ics_84,
            
            R.drawable.ics_1, R.drawable.ics_2, R.drawable.ics_3,
            R.drawable.ics_4, R.drawable.ics_5, R.drawable.ics_6, R.drawable.ics_7, R.drawable.ics_8, R.drawable.ics_9,
            R.drawable.ics_10, R.drawable.ics_11, R.drawable.ics_12, R.drawable.ics_13, R.drawable.ics_14, R.drawable.ics_15,
            R.drawable.ics_16, R.drawable.ics_17, R.drawable.ics_18, R.drawable.ics_19, R.drawable.ics_20, R.drawable.ics_21,
            R.drawable.ics_22, R.drawable.ics_23, R.drawable.ics_24, R.drawable.ics_25, R.drawable.ics_26, R.drawable.ics_27,
            R.drawable.ics_28, R.drawable.ics_29, R.drawable.ics_30, R.drawable.ics_31, R.drawable.ics_32, R.drawable.ics_33,
            R.drawable.ics_34, R.drawable.ics_35, R.drawable.ics_36, R.drawable.ics_37, R.drawable.ics_38, R.drawable.ics_39,
            R.drawable.ics_40, R.drawable.ics_41, R.drawable.ics_42, R.drawable.ics_43, R.drawable.ics_44, R.drawable.ics_45,
            R.drawable.ics_46, R.drawable.ics_47, R.drawable.ics_48, R.drawable.ics_49, R.drawable.ics_50, R.drawable.ics_51,
            R.drawable.ics_52, R.drawable.ics_53, R.drawable.ics_54, R.drawable.ics_55, R.drawable.ics_56, R.drawable.ics_57,
            R.drawable.ics_58, R.drawable.ics_59, R.drawable.ics_60, R.drawable.ics_61, R.drawable.ics_62, R.drawable.ics_63,
            R.drawable.ics_64, R.drawable.ics_65, R.drawable.ics_66, R.drawable.ics_67, R.drawable.ics_68, R.drawable.ics_69,
            R.drawable.ics_70, R.drawable.ics_71, R.drawable.ics_72, R.drawable.ics_73, R.drawable.ics_74, R.drawable.ics_75,
            R.drawable.ics_76, R.drawable.ics_77, R.drawable.ics_78, R.drawable.ics_79, R.drawable.ics_80, R.drawable.ics_81,
            R.drawable.ics_82, R.drawable.ics_83, R.drawable.ics_84, R.drawable.ics_85, R.drawable.ics_86, R.drawable.ics_87,
            R.drawable.ics_88, R.drawable.ics_89, R.drawable.ics_90, R.drawable.ics_91, R.drawable.ics_92, R.drawable.ics_93,
            R.drawable.ics_94, R.drawable.ics_95, R.drawable.ics_96, R.drawable.ics_97, R.drawable.ics_98, R.drawable.ics_99,
            R.drawable.ics_100, R.drawable.ics_101, R.drawable.ics_102, R.drawable.ics_103, R.drawable.ics_104,
            R.drawable.ics_105, R.drawable.ics_106, R.drawable.ics_107, R.drawable.ics_108, R.drawable.ics_109,
            R.drawable.ics_110, R.drawable.ics_111, R.drawable.ics_112, R.drawable.ics_113, R.drawable.ics_114,
            R.drawable.ics_115, R.drawable.ics_116, R.drawable.ics_117, R.drawable.ics_118, R.drawable.ics_119,
            R.drawable.ics_120, R.drawable.ics_121, R.drawable.ics_122, R.drawable.ics_123, R.drawable.ics_124,
            R.drawable.ics_125, R.drawable.ics_126, R.drawable.ics_127, R.drawable.ics_128, R.drawable.ics_129,
            R.drawable.ics_130, R.drawable.ics_131, R.drawable.ics_132, R.drawable.ics_133, R.drawable.ics_134,
            R.drawable.ics_135, R.drawable.ics_136, R.drawable.ics_137, R.drawable.ics_138, R.drawable.ics_139,
            R.drawable.ics_140, R.drawable.ics_141, R.drawable.ics_142, R.drawable.ics_143, R.drawable.ics_144,
            R.drawable.ics_145, R.drawable.ics_146, R.drawable.ics_147, R.drawable.ics_148, R.drawable.ics_149,
            R.drawable.ics_150, R.drawable.ics_151, R.drawable.ics_152, R.drawable.ics_153, R.drawable.ics_154,
            R.drawable.ics_155, R.drawable.ics_156, R.drawable.ics_157, R.drawable.ics_158, R.drawable.ics_159,
            R.drawable.ics_160, R.drawable.ics_161, R.drawable.ics_162, R.drawable.ics_163, R.drawable.ics_164,
            R.drawable.ics_165, R.drawable.ics_166, R.drawable.ics_167, R.drawable.ics_168, R.drawable.ics_169,
            R.drawable.ics_170,

            R.drawable.former_ics_1, R.drawable.former_ics_2, R.drawable.former_ics_3, R.drawable.former_ics_4,
            R.drawable.former_ics_5, R.drawable.former_ics_6, R.drawable.former_ics_7, R.drawable.former_ics_8,
            R.drawable.former_ics_9, R.drawable.former_ics_10, R.drawable.former_ics_11, R.drawable.former_ics_12,
            R.drawable.former_ics_13, R.drawable.former_ics_14, R.drawable.former_ics_15, R.drawable.former_ics_16,
            R.drawable.former_ics_17, R.drawable.former_ics_18, R.drawable.former_ics_19, R.drawable.former_ics_20,
            R.drawable.former_ics_21, R.drawable.former_ics_22, R.drawable.former_ics_23, R.drawable.former_ics_24,
            R.drawable.former_ics_25, R.drawable.former_ics_26, R.drawable.former_ics_27, R.drawable.former_ics_28,
            R.drawable.former_ics_29, R.drawable.former_ics_30, R.drawable.former_ics_31, R.drawable.former_ics_32,
            R.drawable.former_ics_33, R.drawable.former_ics_34, R.drawable.former_ics_35, R.drawable.former_ics_36,
            R.drawable.former_ics_37, R.drawable.former_ics_38, R.drawable.former_ics_39, R.drawable.former_ics_40,
            R.drawable.former_ics_41, R.drawable.former_ics_42, R.drawable.former_ics_43, R.drawable.former_ics_44,
            R.drawable.former_ics_45, R.drawable.former_ics_46, R.drawable.former_ics_47, R.drawable.former_ics_48,
            R.drawable.former_ics_49, R.drawable.former_ics_50, R.drawable.former_ics_51, R.drawable.former_ics_52,
            R.drawable.former_ics_53, R.drawable.former_ics_54, R.drawable.former_ics_55, R.drawable.former_ics_56 };

    /**
     * Builds a sequence that shows only the image at position, valid from 0 to getCount() - 1. It
     * records the sequence in smileTexts so getTextForSmile can return its code.
     */
    public static CharSequence getSmileByPosition(int position) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d;
                // The img tag's src is the resource id written in decimal, so parsing it gives
                // back DEFAULT_SMILEY_RES_IDS[position].
                d = MyApplication.getContext().getResources().getDrawable((Integer.parseInt(source)));

                int dRWHInterval = PlatformUtil.dip2px(2);
                int dHeightVInterval = PlatformUtil.dip2px(1);
                d = new InsetDrawable(d, dRWHInterval, dHeightVInterval, dRWHInterval, dHeightVInterval);

                // Uses the same inset and size formula as replace, so picker images and images in
                // message text get the same bounds.
                int normalSmileySize = mContext.getResources().getDimensionPixelSize(R.dimen.NormalSmileySize);
                d.setBounds(0, 0, normalSmileySize + dRWHInterval * 2, normalSmileySize + dHeightVInterval * 2);
                return d;
            }
        };
        // Html.fromHtml calls imgGetter for the tag and places the drawable it returns in an
        // ImageSpan in the result.
        CharSequence css = Html.fromHtml("<img src='" + DEFAULT_SMILEY_RES_IDS[position] + "'/>", imgGetter, null);
        smileTexts.put(css, mSmileyTexts[position]);
        return css;
    }

    /**
     * Returns null for any sequence that getSmileByPosition did not produce. Because the map
     * orders by access, each hit also moves its entry to the end.
     */
    public static String getTextForSmile(CharSequence css) {
        return smileTexts.get(css);
    }

    /**
     * Also equals the number of codes, since the constructor rejects a string array of any other
     * length.
     */
    public static int getCount() {
        return DEFAULT_SMILEY_RES_IDS.length;
    }
}
