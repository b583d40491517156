/*
 * Applies shared UI feedback and maps text to codes. of() binds a ResourcesUtils used for colours
 * and strings. setTargetView() must be called before the feedback methods, which find a text view
 * and an image view inside that view and set the active or inactive icon, text and colour. The
 * codeResponse overloads look up an expected text in a flat key/value list and return the paired
 * value, or the default when it is absent.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelix.phone.R;

import java.util.Arrays;
import java.util.List;

/**
 * SharedUiResponses - provide a single point to provide response where code is shared
 */
public class SharedUiResponses
{
    private View myView;
    private ResourcesUtils myResourceUtils;

    public static SharedUiResponses of(ResourcesUtils utils)
    {
        SharedUiResponses result = new SharedUiResponses();
        result.setResourceUtil(utils);

        return result;
    }

    private SharedUiResponses(){}

    public void setTargetView(View targetView)
    {
        myView = targetView;
    }

    public void setResourceUtil( ResourcesUtils utils )
    {
        myResourceUtils = utils;
    }

    public void parentalControlActivatedFeedback(int textViewId, int imageViewId)
    {
        // Both ids must resolve to views of these types under the target view; otherwise the casts
        // or the calls on them fail.
        TextView parentalControlText = (TextView) myView.findViewById(textViewId);
        ImageView parentalControlImage = (ImageView) myView.findViewById(imageViewId);
        parentalControlImage.setImageResource(R.drawable.ic_pc_activate);
        textActiveFeedback(parentalControlText);
    }

    public void parentalControlDeactivatedFeedback(int textViewId, int imageViewId)
    {
        TextView parentalControlText = (TextView) myView.findViewById(textViewId);
        ImageView parentalControlImage = (ImageView) myView.findViewById(imageViewId);
        parentalControlImage.setImageResource(R.drawable.ic_pc_inactivate);
        textDisableFeedback(parentalControlText);
    }


    private void setTextFeedback(TextView parentalText, int textValueId, int textColorValue)
    {
        parentalText.setText(textValueId);
        parentalText.setTextColor(textColorValue);
    }

    private void textDisableFeedback( TextView textView )
    {
        setTextFeedback(textView, R.string.parental_inactive_text, myResourceUtils.getColor(R.color.brand_red));
    }

    private void textActiveFeedback( TextView textView )
    {
        setTextFeedback(textView, R.string.parental_active_text, myResourceUtils.getColor(R.color.brand_green));
    }

    public String codeResponse( String defaultVal, String expectedText, String... textToCode )
    {
        String result = defaultVal;
        List<String> myList = Arrays.asList(textToCode);

        int pos = -1; // only key slots (even positions) are searched
        // Keys sit at even positions and each value at the next odd one. For example, with
        // textToCode a,1,b,2 and expected text b, the match is at 2 and "2" is returned. A null
        // expected text matches a null key.
        for( int i = 0; i < myList.size(); i += 2 )
        {
            String key = myList.get(i);
            if( expectedText == null ? key == null : expectedText.equals(key) )
            {
                pos = i;
                break;
            }
        }
        if( pos >= 0 )
        {
            result = textToCode[pos + 1];
        }
        return result;
    }

    /**
     * Java picks this overload only when some pair element is not a String, such as Integer ids.
     * indexOf searches every position, not only keys, and the element after the match must be an
     * Integer string resource id, which is resolved through the bound ResourcesUtils.
     */
    public String codeResponse( String defaultVal, String expectedText, Object... textToCode )
    {
        String result = defaultVal;
        List<Object> myList = Arrays.asList(textToCode);

        int pos = myList.indexOf(expectedText); // arrays have no indexOf, so go through a List
        if( pos >= 0 )
        {
            result = myResourceUtils.getString((Integer) textToCode[pos + 1]);
        }
        return result;
    }
}
