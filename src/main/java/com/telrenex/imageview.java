/*
 * Shows a looping slideshow of four drawable images, each with a caption from a parallel string
 * array, and lets the user step backward or forward with two buttons. The shared field imgNumber
 * is the one index into both arrays. Both click listeners change it, wrap it around the ends, and
 * then redraw the image and caption from that index.
 */
package com.telrenex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class imageview extends AppCompatActivity {
    /**
     * Current slide index, shared by both listeners. It starts at 0 to match the slide that
     * onCreate shows first.
     */
    int imgNumber = 0;
    /**
     * Drawable resource ids. Its length alone sets the wrap bounds, so imgview_caption must have
     * at least as many entries, or a caption lookup throws ArrayIndexOutOfBoundsException.
     */
    int[] arrImg;
    /**
     * Captions in the same order as arrImg, so the entry at index i describes image i.
     */
    String[] imgview_caption;
    boolean blnfirst = true;

    /**
     * setContentView has to run before any findViewById call, because the views do not exist until
     * the layout is inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        imgview_caption = new String[]{
                "1. \u0b85\u0bb4\u0b95\u0bbf\u0baf\u0b9a\u0bbf\u0b99\u0bcd\u0b95\u0bb0\u0bcd \u0bb8\u0bcd\u0bb0\u0bc0\u0bae\u0ba9\u0bcd \u0b89\u0b9f\u0bc8\u0baf\u0bb5\u0bb0\u0bbe\u0bb2\u0bcd \u0b87\u0bb3\u0bc8\u0baf\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bbf \u0b86\u0b9a\u0bcd\u0b9a\u0bbe\u0ba9\u0bc1\u0b95\u0bcd\u0b95\u0bc1 \u0b8e\u0bb4\u0bc1\u0ba8\u0bcd\u0ba4\u0bb0\u0bc1\u0bb3\u0baa\u0bcd\u0baa\u0ba3\u0bcd\u0ba3\u0bbf \u0b95\u0bca\u0b9f\u0bc1\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0bb5\u0bb0\u0bcd. \u0bb8\u0bcd\u0bb0\u0bc0\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bbf\u0baa\u0bcd\u0baa\u0bc1\u0ba4\u0bcd\u0ba4\u0bc2\u0bb0\u0bcd \u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0bbe\u0bb3\u0bbf\u0b95\u0bc8\u0baf\u0bbf\u0bb2\u0bcd \u0b8e\u0bb4\u0bc1\u0ba8\u0bcd\u0ba4\u0bb0\u0bc1\u0bb3\u0bbf\u0baf\u0bc1\u0bb3\u0bcd\u0bb3\u0bbe\u0bb0\u0bcd",
                "2. \u0bb8\u0bcd\u0bb0\u0bc0\u0bae\u0ba9\u0bcd \u0bae\u0ba3\u0bb5\u0bbe\u0bb3 \u0bae\u0bbe\u0bae\u0bc1\u0ba9\u0bbf\u0b95\u0bb3\u0bbe\u0bb2\u0bcd \u0baa\u0bbf\u0bb0\u0bb8\u0bbe\u0ba4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0bc1 \u0bb5\u0bb0\u0bc1\u0bae\u0bcd \u0bb8\u0bcd\u0bb5\u0bbe\u0bae\u0bbf\u0b95\u0bb3\u0bbe\u0bb2\u0bcd \u0ba8\u0bbf\u0ba4\u0bcd\u0baf \u0b86\u0bb0\u0bbe\u0ba4\u0ba9\u0bc8 \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0baa\u0bcd\u0baa\u0b9f\u0bc1\u0b95\u0bbf\u0bb1\u0ba4\u0bc1. \u0b85\u0bb4\u0bc8\u0ba4\u0bcd\u0ba4\u0bc1 \u0bb5\u0bbe\u0bb4\u0bbf\u0bb5\u0bbf\u0ba4\u0bcd\u0ba4 \u0b95\u0ba3\u0bcd\u0ba3\u0ba9\u0bcd. \u0bb8\u0bcd\u0bb0\u0bc0\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bbf\u0baa\u0bcd\u0baa\u0bc1\u0ba4\u0bcd\u0ba4\u0bc2\u0bb0\u0bcd.",
                "3. \u0bb8\u0bcd\u0bb0\u0bc0 \u0bb6\u0bc1\u0ba4\u0bcd\u0ba4\u0bb8\u0ba4\u0bcd\u0bb5\u0bae\u0bcd \u0b85\u0ba3\u0bcd\u0ba3\u0ba9\u0bcd \u0ba4\u0bbe\u0ba9\u0bc7 \u0baa\u0bbf\u0bae\u0bcd\u0baa\u0bae\u0bcd \u0b89\u0ba3\u0bcd\u0b9f\u0bbe\u0b95\u0bcd\u0b95\u0bbf \u0baa\u0bbf\u0bb0\u0ba4\u0bbf\u0bb7\u0bcd\u0b9f\u0bc8 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b86\u0bb0\u0bbe\u0ba4\u0bbf\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f \u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0bc7\u0ba9\u0bbf. \u0b89\u0baa\u0baf\u0ba8\u0bbe\u0b9a\u0bcd\u0b9a\u0bbf\u0bae\u0bbe\u0bb0\u0bcd\u0b95\u0bb3\u0bc1\u0b9f\u0ba9\u0bcd \u0ba4\u0bbf\u0bb0\u0bc1\u0bb5\u0bc7\u0b99\u0bcd\u0b95\u0b9f\u0bae\u0bc1\u0b9f\u0bc8\u0baf\u0bbe\u0ba9\u0bcd. \u0bb8\u0bcd\u0bb0\u0bc0\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bbf\u0baa\u0bcd\u0baa\u0bc1\u0ba4\u0bcd\u0ba4\u0bc2\u0bb0\u0bcd",
                "4. \u0bb8\u0bcd\u0bb0\u0bc0 \u0bb6\u0bc1\u0ba4\u0bcd\u0ba4\u0bb8\u0ba4\u0bcd\u0bb5\u0bae\u0bcd \u0b85\u0ba3\u0bcd\u0ba3\u0ba9\u0bcd \u0bb8\u0bcd\u0bb5\u0bbe\u0bae\u0bbf - \u0bb8\u0bcd\u0bb0\u0bc0\u0bb0\u0b99\u0bcd\u0b95\u0bae\u0bcd",
        };
        arrImg = new int[]{
                R.drawable.img1,
                R.drawable.img2,
                R.drawable.img3,
                R.drawable.img4,
        };
        // These views are final so the anonymous click listeners below can capture them.
        final ImageView imgview = findViewById(R.id.imgview_img);
        final TextView imgText = findViewById(R.id.imgview_Title);

        // Shows slide 0 directly, since the listeners only run after a click.
        imgview.setImageResource(arrImg[0]);
        imgText.setText(imgview_caption[0]);

        Button btnPrev = findViewById(R.id.btn_prev);
        Button btnNext = findViewById(R.id.btn_next);

        btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                imgNumber--;
                 // Wraps from the first slide to the last one: from 0, the decrement gives -1,
                 // which becomes arrImg.length - 1 = 3.
                 if(imgNumber < 0 ) imgNumber = arrImg.length - 1;
                // The image and caption are updated only after wrapping, so the index is always
                // valid here.
                imgview.setImageResource(arrImg[imgNumber]);
                imgText.setText(imgview_caption[imgNumber]);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                imgNumber++;
                // Wraps from the last slide back to the first: from 3, the increment gives 4,
                // which is greater than 3, so the index becomes 0.
                if(imgNumber > arrImg.length - 1 ) imgNumber = 0;
                imgview.setImageResource(arrImg[imgNumber]);
                imgText.setText(imgview_caption[imgNumber]);
            }
        });
    }
}
