/*
 * Binds an array of operator names to list rows and styles row 0 apart from the rest. Row 0 gets
 * the second icon and the first colour, while later rows get the first icon and alternate between
 * the second and third colours. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.obmetro.mobileads.apdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmetro.mobileads.R;

public class OperatorListAdapter extends BaseAdapter  implements View.OnClickListener {
	
	 /**
	  * The inflater is static, so each constructor call replaces the one shared by all instances
	  * with an inflater from the newest activity.
	  */
	 private static LayoutInflater inflater=null;
	    private String[] operator;
	    View vi;
	    private String[] color;
	    private Activity activity;
	    private int[] img_select;
	    
	    double screenSize;
	    
	    String lan ="";

	    /**
	     * color must hold at least three strings that Color.parseColor accepts, and img_select at
	     * least two resource ids. The row count comes from operator alone.
	     */
	    public OperatorListAdapter(Activity act, String[] operator, int[] img_select,String[] color) {
	    	activity = act;
	    	this.operator = operator;
	    	this.img_select = img_select;
	    	this.color = color;
	    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() {
	        return operator.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself rather than the operator name.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @SuppressLint("InflateParams") @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	vi=convertView;
	    	ViewHolder holder;
	        
	    	 // A new row is inflated and its views are looked up once, while a recycled row reuses
	    	 // the holder from its tag.
	    	 if(convertView==null)
	         {
	        	 vi = inflater.inflate(R.layout.operator_list_item, null);
	        	 
	        	 holder = new ViewHolder();
	             
	        	 holder.txt_operator=(TextView)vi.findViewById(R.id.tv_operator);
	        	 holder.img_select = (ImageView)vi.findViewById(R.id.img_select);
	        	 
	        	 vi.setTag( holder );
	        	 
	         }else
	        	 holder=(ViewHolder)vi.getTag();
	        
	        if(position==0)
	        {	        	
	        	holder.img_select.setImageResource(img_select[1]);
	        	vi.setBackgroundColor(Color.parseColor(color[0]));
	        }
	        else 
	        {
	        	
	        	// Even positions take color[1] and odd positions take color[2], so rows 1, 2 and 3
	        	// get color[2], color[1] and color[2].
	        	if (position % 2 == 0) {
	                vi.setBackgroundColor(Color.parseColor(color[1]));
	              } else {
	            	  vi.setBackgroundColor(Color.parseColor(color[2]));
	              }
	        		
	        	holder.img_select.setImageResource(img_select[0]);
	        	
	        }        
	        
	        	holder.txt_operator.setText(operator[position]);
	         return vi;
	    }

	    @Override
	    public void onClick(View arg0) {

	    }
	    
	    public static class ViewHolder {
	    	public TextView txt_operator;
	    	public ImageView img_select;
	    }
}
