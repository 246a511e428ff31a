/*
 * Converts between the face codes used in message text and displayed faces, and gives the face
 * picker its counts and layout. A small face (type "a") is written as a backslash, "::a", a number
 * and "]". convertToFaceString lays an ImageSpan over each such code, and
 * getEscapeStringFromCharSequence turns spans back into codes through each span's source string.
 * Large faces (type "b") are GIF resources looked up by name, and getGifEmojiUrl gives a download
 * address for those that are not bundled. The per-type tables are indexed by the type's first
 * character minus 'a'.
 */
package com.zenbetra.meetin.chat.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.utils.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class FaceCommon {
    public static final String TYPE_A = "a";
    public static final String TYPE_B = "b";
    /**
     * Indexed by type, 'a' at 0 and 'b' at 1: faces per type here, faces per picker page below,
     * then grid columns.
     */
    private static final int[] FACE_COUNT={110, 30};
    private static final int[] FACE_COUNT_IN_PAGE={20, 8};
    private static final int[] FACE_COLUM_COUNT = { 7, 4 };
    
    public static final int FACE_A_SIZE=20;
    public static final int FACE_B_SIZE=60;
    
    /**
     * The code for small face 12 is a backslash, "::a12" and "]"; REGEX_STRING matches that form
     * and captures the digits.
     */
    public static final String FACE_PREFIX="\\::";
    public static final String FACE_AFFIX="]";
    
    private static final String REGEX_STRING="\\\\::a([0-9]+)]";    
    public static final String DRAWABLE_PRE="";
    
    public static int getFaceCount(String type){
    	int count=0;
    	// The type must be non-empty; any first character other than 'a' or 'b' gives 0.
    	char ct=(char)type.getBytes()[0];
        int index=ct-'a';
        if (index<FACE_COUNT.length && index>=0){
        	count=FACE_COUNT[index];
        }
        return count;
    }
    
    public static int getFaceColumCount(String type){
    	int count=0;
    	char ct=(char)type.getBytes()[0];
        int index=ct-'a';
        if (index<FACE_COLUM_COUNT.length && index>=0){
        	count=FACE_COLUM_COUNT[index];
        }
        return count;
    }
    
    public static int getNumInPage(String type){
    	int count=0;
    	char ct=(char)type.getBytes()[0];
        int index=ct-'a';
        if (index<FACE_COUNT_IN_PAGE.length&& index>=0){
        	count=FACE_COUNT_IN_PAGE[index];
        }
        return count;
    }
    
    public static int getPageCount(String type){
    	int count=0;
    	char ct=(char)type.getBytes()[0];
        int index=ct-'a';
        if (index<FACE_COUNT.length&&index<FACE_COUNT_IN_PAGE.length&& index>=0){
        	// A partial last page counts as a page: type "b" has 30 / 8 = 3.75, rounded up to 4.
        	float c=(float)FACE_COUNT[index]/FACE_COUNT_IN_PAGE[index];
        	count=(int) Math.ceil(c);
        }
        return count;    	
    }
    
    public static String getBaseEmojiString(String index){
    	return FACE_PREFIX+'a'+index+FACE_AFFIX;
    }
    
    public static GifDrawable getGifFaceDrawable(String name,Context context){
    	String resourceName=DRAWABLE_PRE+name;
    	// getIdentifier gives 0 for an unknown name, the GifDrawable constructor then throws, and
    	// the catch means the caller gets null.
    	int resourceId=context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    	
    	GifDrawable drawable=null;
		try {
			drawable = new GifDrawable(context.getResources(), resourceId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return drawable;
	}
    
    
    
    public static String getEmojiEscapeWord(boolean faceA,String index,Context context){
    	// A stored word for this index wins; otherwise the generic small-face or large-face tip
    	// string is used.
    	String escapeWord = MeetInSharedPreferences.getEmojiEscapeWord(context, index);
    	if (escapeWord==null){
    		if (faceA){
    			escapeWord = context.getResources().getString(R.string.faceTip);
    		}else{
    			escapeWord = context.getResources().getString(R.string.largeFaceTip);
    	    }
    	}
    	return escapeWord;
    	
    }
    
    public static ImageSpan getFaceImageSpan(String index,Context context) {
    	ImageSpan imageSpan=null;
    	try{
    		 String resourceName="a"+index;
    		 int resourceId=context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    	     Drawable drawable=context.getResources().getDrawable(resourceId);
    	     // Small faces are drawn as a FACE_A_SIZE dp square, converted to pixels for the
    	     // screen.
    	     drawable.setBounds(0, 0, DisplayUtils.dp2px(MeetInApplication.getContext(), FACE_A_SIZE), DisplayUtils.dp2px(MeetInApplication.getContext(), FACE_A_SIZE));
    		 // The span's source is the face code, which getEscapeStringFromCharSequence writes
    		 // back when turning displayed text into message text.
    		 imageSpan = new ImageSpan(drawable, getBaseEmojiString(index), ImageSpan.ALIGN_BOTTOM);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return imageSpan;
    }
    public static SpannableStringBuilder convertToFaceString(CharSequence text, Context context) {
    	SpannableStringBuilder builder=new SpannableStringBuilder(text);
        // Matching runs over the original text while edits happen in builder, so match positions
        // are shifted by offset.
        Matcher matcher = Pattern.compile(REGEX_STRING).matcher(text);
        // shift between positions in text and in builder caused by replacements
        int offset = 0;
        //图形表情化
        while (matcher.find()) {
        	String index=matcher.group(1);
        	int start = matcher.start() + offset;
        	int end = matcher.end() + offset;
        	// A face with a drawable keeps its code characters under the span, so lengths don't
        	// change; only unknown faces are replaced with a word.
        	ImageSpan imageSpan=getFaceImageSpan(index, context);
        	if (imageSpan!=null){
        		builder.setSpan(imageSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}else{
        		String escapeWord = MeetInSharedPreferences.getEmojiEscapeWord(context,getBaseEmojiString(index));
        		if (escapeWord==null){
        			escapeWord = context.getResources().getString(R.string.faceTip);
        		}
        		builder.replace(start, end, escapeWord);
        		// Example: a 6-character code for face 5 replaced by a 4-character word gives
        		// offset -2, so a later match at 10 in text lands at 8 in builder.
        		offset += escapeWord.length() - (end - start);
        	}
        }
        return builder;
	}
    
    public static String getEscapeStringFromCharSequence(SpannableStringBuilder builder) {
    	StringBuilder stringBuilder=new StringBuilder();
    	// Text between spans is copied as is and each span is written as its source code; this
    	// rebuilds the text correctly only when getSpans returns spans ordered by position.
    	ImageSpan[] imageSpans=builder.getSpans(0, builder.length(), ImageSpan.class);
    	int lastEnd=0;
    	for(ImageSpan span:imageSpans) {
    		int spanStart=builder.getSpanStart(span);
    		int spanEnd=builder.getSpanEnd(span);
    		char[] buff=new char[spanStart-lastEnd];
    		builder.getChars(lastEnd, spanStart, buff, 0);
    		stringBuilder.append(buff);
    		//文本表情化
    		stringBuilder.append(span.getSource());
    		lastEnd=spanEnd;
    	}
    	//最后一个ImageSpan之后有文字
    	if(builder.length() > lastEnd) {
    		char[] buff=new char[builder.length()-lastEnd];
    		builder.getChars(lastEnd, builder.length(), buff, 0);
    		stringBuilder.append(buff);
    	}
    	return stringBuilder.toString();
    }
    
    private static final String FACE_URL = "http://emoji-cdn.example/emoji/static/b[0-29].gif";
    
    public static String getGifEmojiUrl(String name) {
    	// The host comes from the meetin.emoji system property, with a built-in default; name "b3"
    	// gives that host plus "/emoji/static/b3.gif".
    	return System.getProperty("meetin.emoji", "http://emoji-cdn.example")+"/emoji/static/"+name+".gif";
    }
}
