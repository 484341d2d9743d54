/*
 * Binds a list of language entries to swipeable rows, each showing the language and two level
 * names looked up in a shared list of level value and name pairs. Each row's content part is set
 * to the screen width passed in. When the finger lifts, the row settles either closed or fully
 * open to show its action area with a delete button. Taps on the delete button or on the content
 * part go to the OnClickListener given to the constructor, with the row position, and the owner
 * then changes its data and calls notifyDataSetChanged.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.DictLangLevel;
import com.valvadex.wedoli.object.ObjGetDictLang;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DictLangAdapter extends BaseAdapter {
    /**
     * Rows shown, one per entry. The list passed to the constructor is stored by reference, so the
     * owner's edits appear after notifyDataSetChanged.
     */
    private List<ObjGetDictLang> listLang = new ArrayList<ObjGetDictLang>(); // 数据集合
    /**
     * Table of level values and display names, scanned in full for every bound row.
     */
    private List<DictLangLevel> dataLangLevel = new ArrayList<DictLangLevel>(); // 数据集合
    private LayoutInflater inflater; // 视图容器
    private Context mContext;
    private OnClickListener onClickListener;
    private int mScreentWidth;
    /**
     * Holder of the row bound most recently; it is reassigned on each getView call, so the touch
     * handler reads its holder from the view tag instead.
     */
    private ViewHolder viewHolder = null;
    DisplayImageOptions options= MyApplication.getDisplayOption();
    public DictLangAdapter(Context context,List<ObjGetDictLang> listLang,List<DictLangLevel> dataLangLevel ,int ScreentWidth,OnClickListener onClickListener)
    {
        this.listLang = listLang;
        this.dataLangLevel=dataLangLevel;
        this.mContext = context;
        this.mScreentWidth = ScreentWidth;
        this.onClickListener = onClickListener;
        this.inflater = LayoutInflater.from(context);

    }
    @Override
    public int getCount() {
        return listLang.size();
    }

    @Override
    public Object getItem(int position) {
        return listLang.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_list_dict_lang, parent,false);
            viewHolder.langTextView = (TextView)convertView.findViewById(R.id.langTextView);
            viewHolder.listenTextView = (TextView)convertView.findViewById(R.id.listenTextView);
            viewHolder.readTextView = (TextView)convertView.findViewById(R.id.readTextView);
            viewHolder.itemHorizontalScrollView = (HorizontalScrollView)convertView.findViewById(R.id.itemHorizontalScrollView);
            viewHolder.actionLayout =convertView.findViewById(R.id.ll_action);
            viewHolder.delButton = (Button)convertView.findViewById(R.id.delButton);
            viewHolder.delButton.setTag(position);
            viewHolder.normalItemContentLayout = convertView.findViewById(R.id.ll_content);
            android.view.ViewGroup.LayoutParams lp = viewHolder.normalItemContentLayout.getLayoutParams();
            // The layout parameters are changed in place before the freshly inflated view is first
            // laid out, so the content part takes the screen width passed in.
            lp.width = mScreentWidth;
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }


        viewHolder.langTextView.setText(listLang.get(position).getLanguage());
        // Each table entry whose value equals a level sets a name: the listen text comes from the
        // speak level and the read text from the read level. For example, a speak level equal to
        // an entry's value shows that entry's name.
        for(int i =0; i< dataLangLevel.size(); i++){
            if(dataLangLevel.get(i).getValue().equals(listLang.get(position).getSpeaklevel())){
                viewHolder.listenTextView.setText(dataLangLevel.get(i).getName());
            }
            if(dataLangLevel.get(i).getValue().equals(listLang.get(position).getReadlevel())){
                viewHolder.readTextView.setText(dataLangLevel.get(i).getName());
            }
        }

        convertView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch( event.getAction() )
                {

                    case MotionEvent.ACTION_UP:
                        // The listener sits on the row view itself, whose tag is the holder set at
                        // inflation.
                        ViewHolder viewHolder =(ViewHolder) v.getTag();
                        int scrollX = viewHolder.itemHorizontalScrollView.getScrollX();
                        // item action layout width
                        int actionLayoutWidth = viewHolder.actionLayout.getWidth();
                        // Half the action area's width decides the snap: with a width of 200, a
                        // lift at scrollX 90 closes the row and a lift at 130 opens it to 200.
                        if( scrollX < actionLayoutWidth/2)
                            viewHolder.itemHorizontalScrollView.smoothScrollTo(0, 0);
                        else
                            viewHolder.itemHorizontalScrollView.smoothScrollTo(actionLayoutWidth,0);
                        // Consumes the lift event; every other action returns false and is left to
                        // normal handling.
                        return true;

                }
                return false;
            }
        });
        // A recycled row may have been left open, so it is scrolled back to closed at once,
        // without animation, before it shows new data.
        if(viewHolder.itemHorizontalScrollView.getScrollX() != 0)
            viewHolder.itemHorizontalScrollView.scrollTo(0, 0);


        // Listeners are replaced on each bind so they report the position this view now shows, not
        // the one it was inflated for.
        viewHolder.delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickListener.onDelItem(position);

            }
        });

        viewHolder.normalItemContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickListener.onNormalItem(position);

            }
        });


        return convertView;
    }


    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Receives the adapter position of a tapped row; the adapter itself never edits its lists.
     */
    public static interface OnClickListener
    {
        void onDelItem(int position);
        void onNormalItem(int position);
    }
    static class ViewHolder{
        public TextView langTextView;
        public TextView listenTextView;
        public TextView readTextView;
        public HorizontalScrollView itemHorizontalScrollView;
        public View actionLayout;
        public Button delButton;
        public View normalItemContentLayout;
    }
}
