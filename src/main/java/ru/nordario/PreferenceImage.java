/*
 * A preference whose row shows either a bitmap or a drawable resource in its displayimage view;
 * the setters store the choice and call q(), and u() applies it to the view.
 */
package ru.nordario;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;

import r0.g_2;

public class PreferenceImage extends Preference {
        
        /**
         * Shown only while resourceId is 0; neither setter assigns it, so it stays null unless set
         * directly.
         */
        public Bitmap image = null;
        public int resourceId = 0;
        
        public PreferenceImage(Context context, AttributeSet attrs){
                super(context, attrs);
        }
        public final void clearImage(){
                this.image = null;
                this.resourceId = 0;
                this.q();
        }
        public final void setImageResId(int Id){
                this.image = null;
                this.resourceId = Id;
                this.q();
        }
        @Override
        public final void u(g_2 holder){
                super.u(holder);
                ImageView imageView = (ImageView) holder.v(R.id.displayimage);
                // A nonzero resource id wins over the bitmap; with both cleared,
                // setImageBitmap(null) leaves the view empty.
                if (this.resourceId == 0){
                        imageView.setImageBitmap(this.image);
                }else{
                        imageView.setImageResource(this.resourceId);
                };
        }
}
