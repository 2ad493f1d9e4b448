/*
 * Shows a paged user guide in which each page pairs an image with HTML-formatted text, both read
 * from two resource arrays in onCreateView. The field id_image is the current page index, shared
 * by the previous and next button listeners; each listener moves it one step, swaps the image and
 * text, and sets which buttons are visible. The close button appears only on the last page and
 * only when the "sync" argument was true; it finishes the host activity and starts
 * WhatToDoActivity.
 */
package com.bralaro.app.firsttouch;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UserGuideFragment extends PaymentActivityFragment {

    private TextView tv_feature;
    private Button bt_next;
    private Button bt_previous;
    private Button bt_close;
    /**
     * Index of the page on screen; it stays within 0 to maxIds - 1 because the listeners step it
     * only after a bounds check.
     */
    private int id_image = 0;
    private int maxIds = 0;
    private int maxIds2 = 0;
    private boolean sync = false;

    private ImageView iv_image;
    /**
     * Parallel arrays in which entry i of resIds and resIdsText make page i, so the text array
     * needs at least as many entries as the image array, since paging bounds come only from
     * maxIds.
     */
    private int[] resIds;
    private int[] resIdsText;

    private View view;
    private BralaroPreferences bralaroPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.userguide_fragment, container, false);

        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        tv_feature = (TextView) view.findViewById(R.id.tv_feature);

        bralaroPreferences = new BralaroPreferences(getActivity());


        Bundle bundle = this.getArguments();
        // Without arguments sync keeps its current value; with arguments, a missing key reads as
        // false.
        if (bundle != null) {
            sync = bundle.getBoolean("sync");
        }

        // Home reuses this instance, so each new view starts again at the first page.
        id_image = 0;
        maxIds = 0;
        maxIds2 = 0;
        TypedArray imageIds = getActivity().getResources().obtainTypedArray(R.array.img_id_arr);
        int len = imageIds.length();
        resIds = new int[len];

        for (int i = 0; i < len; ++i) {
            resIds[i] = imageIds.getResourceId(i, 0);
            maxIds++;
        }
        imageIds.recycle();

        TypedArray textIds = getActivity().getResources().obtainTypedArray(R.array.text_id_arr);
        int len_text = textIds.length();
        resIdsText = new int[len_text];

        for (int i = 0; i < len_text; ++i) {
            resIdsText[i] = textIds.getResourceId(i, 0);
            maxIds2++;
        }
        textIds.recycle();


        // Page 0 is shown directly, so both arrays must be non-empty or indexing 0 throws.
        iv_image.setImageResource(resIds[0]);
        String stext = getString(resIdsText[0]);
        tv_feature.setText(Html.fromHtml(stext));

        bt_previous = (Button) view.findViewById(R.id.bt_previous);
        // Uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
        bt_previous.setVisibility(View.INVISIBLE);

        bt_previous.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (id_image > 0) {
                            // Stepping back from any page means the last page is no longer
                            // showing, so next returns and close is removed.
                            bt_next.setVisibility(View.VISIBLE);
                            bt_close.setVisibility(View.GONE);

                            id_image = id_image - 1;
                            iv_image.setImageResource(resIds[id_image]);
                            String stext = getString(resIdsText[id_image]);
                            tv_feature.setText(Html.fromHtml(stext));
                            if (id_image == 0) {
                                bt_previous.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            bt_previous.setVisibility(View.INVISIBLE);

                        }

                    }
                }
        );

        bt_next = (Button) view.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = id_image;
                        int j = maxIds;
                        // Example with three pages: from index 1 the check 2 < 3 passes, id_image
                        // becomes 2, and since 3 == 3 next is hidden and close is shown if sync is
                        // set; at index 2 the check 3 < 3 fails and the click does nothing.
                        if ((id_image + 1) < (maxIds)) {
                            bt_previous.setVisibility(View.VISIBLE);
                            id_image = id_image + 1;
                            iv_image.setImageResource(resIds[id_image]);
                            String stext = getString(resIdsText[id_image]);
                            tv_feature.setText(Html.fromHtml(stext));
                            if ((id_image + 1) == (maxIds)) {
                                bt_next.setVisibility(View.INVISIBLE);

                                if (sync) {
                                    bt_close.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                }
        );

        bt_close = (Button) view.findViewById(R.id.bt_close);
        // When sync is false it is never made visible, so the last page shows only the previous
        // button.
        bt_close.setVisibility(View.INVISIBLE);
        bt_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish only requests that the activity close, so getActivity still
                        // returns it here as the context for the Intent.
                        getActivity().finish();
                        Intent first = new Intent(getActivity(),WhatToDoActivity.class);
                        startActivity(first);
                    }
                }
        );
        return view;
    }

    /**
     * Left empty, so results delivered to this fragment are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
