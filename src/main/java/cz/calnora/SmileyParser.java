package cz.calnora;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.calnora.girlfriend.free.R;

/**
 * Singleton that shows the smiley text codes of a text as their images. init must run once
 * before getInstance returns it.
 */
public class SmileyParser {

	/** The text code of each smiley, index-aligned with DRAWABLES. */
	public static final String[] CODES = { ":-)", ";-)", ":-(", "=-O", ":-D", ":-P", "X-(",
			":-S", ":-[", "B-)", ":'(", ":-*", ">:)", "0:-)", ":-\\", ":-|", "8-)", "<3",
			"@}-;-", "x_x", ":-X", "%-)", "-:)", ":-@", ":-$", "o_O", ":-!" };

	public static final int[] DRAWABLES = { R.drawable.conv_smiley_happy,
			R.drawable.conv_smiley_wink, R.drawable.conv_smiley_sad,
			R.drawable.conv_smiley_surprise, R.drawable.conv_smiley_very_happy,
			R.drawable.conv_smiley_tougue_out, R.drawable.conv_smiley_angry,
			R.drawable.conv_smiley_squiggle_mouth, R.drawable.conv_smiley_embarassed,
			R.drawable.conv_smiley_sunglasses, R.drawable.conv_smiley_crying_face,
			R.drawable.conv_smiley_kiss, R.drawable.conv_smiley_devious,
			R.drawable.conv_smiley_innocent, R.drawable.conv_smiley_skeptical,
			R.drawable.conv_smiley_indifferent, R.drawable.conv_smiley_nerd,
			R.drawable.conv_smiley_love, R.drawable.conv_smiley_rose,
			R.drawable.conv_smiley_dead, R.drawable.conv_smiley_secret,
			R.drawable.conv_smiley_drunk, R.drawable.conv_smiley_mohawk,
			R.drawable.conv_smiley_yelling, R.drawable.conv_smiley_money_mouth,
			R.drawable.conv_smiley_wtf, R.drawable.conv_smiley_foot_in_mouth };

	/** Number of smileys found by the last addSmileySpans call. */
	public static int count;

	private static SmileyParser instance;

	private final Context context;
	private final Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;

		// Longest codes first, so "0:-)" wins over the ":-)" inside it.
		String[] codes = CODES.clone();
		Arrays.sort(codes, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder regex = new StringBuilder();
		for (String code : codes) {
			if (regex.length() > 0)
				regex.append('|');
			regex.append(Pattern.quote(code));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public static void init(Context context) {
		if (instance == null)
			instance = new SmileyParser(context.getApplicationContext());
	}

	/** Returns null before init. */
	public static SmileyParser getInstance() {
		return instance;
	}

	/** Returns the text with an image span over each smiley code, and sets count. */
	public CharSequence addSmileySpans(CharSequence text) {
		List<String> codes = Arrays.asList(CODES);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		count = 0;
		while (matcher.find()) {
			builder.setSpan(new ImageSpan(context, DRAWABLES[codes.indexOf(matcher.group())]),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			count++;
		}
		return builder;
	}
}
