/*
 * A vertical widget that holds up to three image paths and shows each one in one of three slots.
 * When editing is enabled, an add button sits in the next free slot. Adding paths, closing an
 * image or changing editability all call refresh, which clears the three slots and rebuilds them
 * from the path list. Closing an image removes its path by reading the tag set on that image. The
 * slots and the add button exist only after onFinishInflate, so setEditable and addImage need it
 * to have run first.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alsavex.yaoyaoclient.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalImageView extends LinearLayout {

    /**
     * Ordered paths, capped at three by both addImage methods. The position of a path decides
     * which slot its image fills.
     */
    private ArrayList<String> listImagePath = new ArrayList<>();

    private ViewGroup cont1,cont2,cont3;

    /**
     * A single add-button layout that is reused. Refresh detaches it through removeAllViews before
     * adding it back to exactly one slot.
     */
    private View addView;

    private HorizonImageView.IAddBtnListener listner;

    /**
     * Set in createAddViewLayout. Refresh changes its drawable to match how many images are shown.
     */
    private ImageButton btn;

    //是否可编辑
    private boolean editable = true;

    public VerticalImageView(Context context) {
        super(context);
    }

    public VerticalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditable(boolean editable){
        this.editable = editable;
        refresh();
    }

    /**
     * Once three paths are held, further calls are ignored without notice.
     */
    public void addImage(String path){
        if(listImagePath.size()==3){
            return;
        }
        listImagePath.add(path);
        refresh();
    }

    /**
     * The index only advances when a path is added, and the loop stops at three. For example, with
     * two paths held and a list of two, only the first is added.
     */
    public void addImage(List<String> pathList){
        for(int i=0;i<pathList.size();){
            if(listImagePath.size()==3){
                break;
            }
            listImagePath.add(pathList.get(i++));
        }
        refresh();
    }


    public void setAddListner(HorizonImageView.IAddBtnListener listner){
        this.listner = listner;
    }

    /**
     * The list itself is returned, so changes made by a caller appear only on the next refresh.
     */
    public ArrayList<String> getPaths(){
        return listImagePath;
    }


    private void refresh(){

        int size = listImagePath.size();
        cont1.removeAllViews();
        cont2.removeAllViews();
        cont3.removeAllViews();
        CloseablePathImageView imageView = null;
        String path;
        // For example, two paths while editable put images in slots 1 and 2 and the add button in
        // slot 3. Three paths leave no room for the button.
        switch (size){
            case 0:
                if(editable) {
                    cont1.addView(addView);
                    btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_money));
                }
                break;
            case 1:
                path = listImagePath.get(0);
                imageView = createImage(path);
                // The tag carries the path so that handClose knows which entry to remove.
                imageView.setTag(path);
                cont1.addView(imageView);
                if(editable) {
                    btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_time));
                    cont2.addView(addView);
                }
                break;
            case 2:
                path = listImagePath.get(0);
                imageView = createImage(path);
                imageView.setTag(path);
                cont1.addView(imageView);

                path = listImagePath.get(1);
                imageView = createImage(path);
                imageView.setTag(path);
                cont2.addView(imageView);

                if(editable) {
                    btn.setImageDrawable(getResources().getDrawable(R.drawable.icon_28));
                    cont3.addView(addView);
                }
                break;
            case 3:

                path = listImagePath.get(0);
                imageView = createImage(path);
                imageView.setTag(path);
                cont1.addView(imageView);

                path = listImagePath.get(1);
                imageView = createImage(path);
                imageView.setTag(path);
                cont2.addView(imageView);

                path = listImagePath.get(2);
                imageView = createImage(path);
                imageView.setTag(path);
                cont3.addView(imageView);
                break;
        }

    }

    private void handClose(View v){
        String path = (String)v.getTag();
        // remove(Object) drops only the first equal string, so one copy of a duplicate path stays.
        listImagePath.remove(path);
        refresh();
    }

    @Override
    protected void onFinishInflate() {
        // Forces vertical orientation, then inflates the three slots into this view. The add
        // button starts in slot 1, which matches the empty, editable default.
        if(this.getOrientation()!= LinearLayout.VERTICAL) {
            this.setOrientation(LinearLayout.VERTICAL);
        }
        this.setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.widget_vertical_layout,this);
        cont1 = (ViewGroup)findViewById(R.id.cont11);
        cont2 = (ViewGroup)findViewById(R.id.cont22);
        cont3 = (ViewGroup)findViewById(R.id.cont33);
        addView = createAddViewLayout();
        cont1.addView(addView);
    }

    private View createAddViewLayout(){
        View layoutIcon = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_addimage, null, false);
        btn = (ImageButton) layoutIcon.findViewById(R.id.button);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listner != null){
                    listner.onAddClicked();
                }
            }
        });
        return layoutIcon;
    }

    private CloseablePathImageView createImage(String path){
        CloseablePathImageView imageView = new CloseablePathImageView(getContext());
        // Each image copies the flag when it is created. Because refresh recreates every image,
        // setEditable also reaches images already shown.
        imageView.setEditable(editable);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setPath(path);
        imageView.setCloseListner(new CloseablePathImageView.ICloseListener() {
            @Override
            public void onClose(View v) {
                handClose(v);
            }
        });
        return imageView;
    }

    public static interface VerticalImageViewIAddBtnListener{
        void onAddClicked();
    }

}
