/*
 * Turns an ItemModel of resolved activities into list rows for the owning ActivityChooserView.
 * getCount caps the activity rows at maxCount, can drop the model's default activity, and adds a
 * footer row when showFooter is set. getItem and getView map positions back to model indexes under
 * the same rules. measureContentWidth lifts the cap for a moment to find the widest row. A new
 * model's observer is registered only while the owner is shown.
 */
package com.CYNEREN.SABAH;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter
{
  /**
   * Caps the number of activity rows before the footer; it starts at 4.
   */
  private int maxCount;
  /**
   * When false and the model has a default activity, that activity is left out and positions shift
   * by one.
   */
  private boolean includeDefault;
  private ItemModel dataModel;
  private boolean showFooter;
  /**
   * Asks for row 0 to be shown as activated; it has effect only while includeDefault is true.
   */
  private boolean highlightDefault;
  
  final ActivityChooserView owner;
  
  private ChooserAdapter(final ActivityChooserView from)
  {
    owner = from;
    
    maxCount = 4;
    includeDefault = true;
  }
  
  /**
   * Sets maxCount to Integer.MAX_VALUE so that getCount covers every activity, measures each row,
   * then restores the old cap and returns the largest measured width.
   */
  public final int measureContentWidth()
  {
    
    int n = maxCount;
    maxCount = Integer.MAX_VALUE;
    
		int td = 0;
  	// Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural width.
  	final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, td);
    
    td = 0;
    
    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, td);
    
    int max = 0;
    final int count = getCount();
    View itemView = null;
    for (int i = 0; i < count; ++i) {
      // The previous row is passed back as convertView, so getView reuses one view instead of
      // inflating a new one for each row.
      itemView = getView(i, itemView, null);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);
      max = Math.max(max, itemView.getMeasuredWidth());
    }
    maxCount = n;
    // With an empty model and no footer the loop never runs, and 0 is returned.
    return max;
  }
  
  /**
   * Observers are notified only when the value actually changes.
   */
  public final void setMaxCount(final int maxCount) {
    if (this.maxCount != maxCount) {
      this.maxCount = maxCount;
      notifyDataSetChanged();
    }
  }
  
  public final void setDataModel(final ItemModel dataModel) {
    // The old model is read through owner.adapter, which is this adapter's own model only when
    // this instance is the owner's adapter.
    final ItemModel oldModel = owner.adapter.dataModel;
    if (oldModel != null) {
      if (owner.isShown()) {
        // An IllegalStateException from unregistering is caught and dropped, so a missing
        // registration does not stop the model swap.
        try {
	        oldModel.unregisterObserver(owner.dataSetObserver);
        }
        
        catch (IllegalStateException e) {
        	
        }
      }
    }
    
    this.dataModel = dataModel;
    // A null model is stored but not registered, and a model set while the owner is hidden is not
    // observed yet.
    if (dataModel != null && owner.isShown()) {
      dataModel.registerObserver(owner.dataSetObserver);
    }
    notifyDataSetChanged();
  }
  
  public final void setShowFooter(final boolean showFooter) {
    if (this.showFooter != showFooter) {
      this.showFooter = showFooter;
      notifyDataSetChanged();
    }
  }
  
  public final void setDefaultFlags(final boolean includeDefault, final boolean highlightDefault) {
    // Both flags are written, and observers notified once, if either one differs.
    if (this.includeDefault != includeDefault || this.highlightDefault != highlightDefault) {
      this.includeDefault = includeDefault;
      this.highlightDefault = highlightDefault;
      notifyDataSetChanged();
    }
  }
  
  /**
   * This method and getActivityCount call the model directly, so they throw NullPointerException
   * until a non-null model is set.
   */
  public final ResolveInfo getDefaultActivity() {
    return dataModel.getDefaultActivity();
    
  }
  
  public final int getActivityCount() {
    return dataModel.getCount();
    
  }
  
  public final int getMaxCount() {
    return maxCount;
  }
  
  public final ItemModel getDataModel() {
    return dataModel;
  }
  
  public final boolean isIncludeDefault() {
    return includeDefault;
  }
  
  @Override
  public final int getCount() {
    // Example: 6 activities with the default excluded, maxCount 4 and the footer on gives 6 minus
    // 1 = 5, capped to 4, plus 1 = 5 rows.
    int count = this.dataModel.getCount();
    
    if (!includeDefault && this.dataModel.getDefaultActivity() != null) {
      --count;
    }
    
    count = Math.min(count, maxCount);
    if (showFooter) ++count;
    return count;
  }
  
  @Override
  public final Object getItem(final int index) {
    switch (getItemViewType(index)) {
      case 0: {
        int index2 = index;
        // Shifting by one maps position 0 to model index 1, which skips the default only if the
        // model keeps it at index 0.
        if (!includeDefault && this.dataModel.getDefaultActivity() != null) ++index2;
        
        return dataModel.getResolveInfo(index2);
        
      }
      
      case 1: {
        return null;
      }
      
      default: {
        throw new IllegalArgumentException();
      }
    }
  }

  @Override
  public final long getItemId(final int n) {
    return n;
  }
  
  @Override
  public final int getItemViewType(final int n) {
    // The last position is the footer only while showFooter is set; every other position is an
    // activity row of type 0.
    return (showFooter && n == getCount() - 1) ? 1 : 0;
  }
  
  @Override
  public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
    switch (getItemViewType(n)) {
      case 0: {
        // setup list item
        TextView titleView = null;
        
        // A view is reused only if it has the list item id, so a footer view, whose id was set to
        // 1, is never reused as an activity row.
        if (inflate == null || inflate.getId() != R.id.abs__list_item) {
          inflate = LayoutInflater.from(owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
        }
        
        // get pm
        PackageManager pm = owner.context.getPackageManager();
        
        // set icon
        ImageView iconView = (ImageView)inflate.findViewById(R.id.abs__icon);
        
        // get resolve info for this position
        ResolveInfo resolveInfo = (ResolveInfo)getItem(n);
        
        iconView.setImageDrawable(resolveInfo.loadIcon(pm));
        
        // set title
        titleView = (TextView)inflate.findViewById(R.id.abs__title);
        
        // load label
        CharSequence label = resolveInfo.loadLabel(pm);
        
        // set text
        titleView.setText(label);
        
        // highlight the default activity where activated state is supported
        if (!ActivityChooserView.supportsActivated) {
          break;
        }
        
        // Only row 0 is highlighted, and only when the default is included and highlighting is on.
        // Every other row is explicitly deactivated, so a reused view drops an old highlight.
        if (includeDefault && n == 0 && highlightDefault) {
          inflate.setActivated(true);
          break;
        }
        
        inflate.setActivated(false);
        break;
      }
      
      case 1: {
        // A view already marked with id 1 is a finished footer and is returned unchanged.
        if (inflate != null && inflate.getId() == 1) {
          break;
        }
        
        inflate = LayoutInflater.from(owner.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
        // Id 1 marks the view as the footer, so later calls can reuse it here and the activity
        // branch rejects it.
        inflate.setId(1);
        ((TextView)inflate.findViewById(R.id.abs__title)).setText(owner.context.getString(R.string.activity_chooser_view_see_all));
        break;
      }
      
      default: {
        throw new IllegalArgumentException();
      }
    }
    return inflate;
  }
  
  @Override
  public final int getViewTypeCount() {
    return 3;
  }
  
  /**
   * Delegates to the private constructor; the byte argument is ignored.
   */
  ChooserAdapter(final ActivityChooserView activityChooserView, final byte b) {
    this(activityChooserView);
  }
}
