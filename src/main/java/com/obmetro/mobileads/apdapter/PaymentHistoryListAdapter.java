/*
 * Binds parallel arrays of dates, tc values, withdrawals and statuses to list rows that show three
 * text columns. Row 0 takes the first colour. Other rows turn a fixed red when their status is
 * exactly "PENDING" and otherwise alternate between the second and third colours. Views are
 * recycled through a ViewHolder stored in each row's tag.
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
import android.widget.TextView;

import com.obmetro.mobileads.R;

public class PaymentHistoryListAdapter extends BaseAdapter  implements View.OnClickListener {
	
	 private static LayoutInflater inflater=null;
	    private String[] date,tc,withdraw,status;
	    View vi;
	    private String[] color;
	    private Activity activity;
	    
	    
	    double screenSize;
	    
	    String lan ="";

	    /**
	     * All four data arrays are read at the same position while the count comes from date, so
	     * tc, withdraw and status must be at least as long. color needs three parseable entries.
	     */
	    public PaymentHistoryListAdapter(Activity act, String[] date, String[] tc,String[] withdraw,String[] status,String[] color) {
	    	activity = act;
	    	this.date = date;
	    	this.tc = tc;
	    	this.withdraw = withdraw;
	    	this.status=status;
	    	this.color = color;
	    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() {
	        return date.length;
	    }

	    @Override
	    public Object getItem(int position) {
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
	        
	    	 if(convertView==null)
	         {
	        	 vi = inflater.inflate(R.layout.payment_history_list_item, null);
	        	 
	        	 holder = new ViewHolder();
	             
	        	 holder.txt_date=(TextView)vi.findViewById(R.id.tv_date);
	        	 holder.txt_tc=(TextView)vi.findViewById(R.id.tv_tc);
	        	 holder.txt_withdraw=(TextView)vi.findViewById(R.id.tv_withdraw);
	        	 
	        	 vi.setTag( holder );
	        	 
	         }else
	        	 holder=(ViewHolder)vi.getTag();
	        
	        // Row 0 ignores status. For later rows, status[position] must be non-null or equals
	        // throws, and the match is case-sensitive. Even rows use color[1] and odd rows use
	        // color[2].
	        if(position==0)
	        	vi.setBackgroundColor(Color.parseColor(color[0]));
	        else 
	        	if(status[position].equals("PENDING"))
	        	{
	        		vi.setBackgroundColor(Color.parseColor("#F87676"));
	        	}	
	        	else if (position % 2 == 0) {
	                vi.setBackgroundColor(Color.parseColor(color[1]));
	              } else {
	            	  vi.setBackgroundColor(Color.parseColor(color[2]));
	              };
	        	
	        	// The colour chain ends at the semicolon above, so these texts are set for every
	        	// row, row 0 included.
	        	holder.txt_date.setText(date[position]);
	        	holder.txt_tc.setText(tc[position]);
	        	holder.txt_withdraw.setText(withdraw[position]);
	        	
	         return vi;
	    }

	    @Override
	    public void onClick(View arg0) {

	    }
	    
	    public static class ViewHolder {
	    	public TextView txt_date;
	    	public TextView txt_tc;
	    	public TextView txt_withdraw;
	    }
}
