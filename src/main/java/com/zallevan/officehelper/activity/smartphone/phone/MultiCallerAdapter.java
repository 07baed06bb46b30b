/*
 * Shows each participant of a multi-party call as a list row with name and number, a rounded
 * photo, a coloured status, the talk time once that participant has finished, and an action icon.
 * The screen owns the list of CaasCallerStatus objects and the hang-up and redial callbacks, and
 * passes them in through the constructor. getView resolves a missing contact once and stores it
 * back on the status object, so later bindings skip the lookups. setIsFinish switches the whole
 * call to finished and redraws, which hides every action icon.
 */
package com.zallevan.officehelper.activity.smartphone.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.CallStatusEnum;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasCallerStatus;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class MultiCallerAdapter extends BaseAdapter {

    private OnAddNumber mOnAddNumber;

    /**
     * When false, no row shows an action icon, whatever the call state.
     */
    private boolean hasContralPrivate;
    /**
     * Once true, the hang-up and redial icons are hidden on every row.
     */
    protected boolean isCallFinish = false;

    /**
     * notifyDataSetChanged makes the list call getView again for the visible rows, so the icons
     * change at once.
     */
    public void setIsFinish(boolean isFinish) {
        isCallFinish = isFinish;
        notifyDataSetChanged();
    }

    public interface OnAddNumber {
        public void onAddNumber(String number);
    }

    /**
     * Receives the list position of a live participant whose hang-up icon was tapped.
     */
    public interface OnCallerRemove {
        public void onRemove(int position);
    }

    private OnReCall mOnReCall;

    /**
     * Receives the list position of a finished participant whose redial icon was tapped.
     */
    public interface OnReCall {
        public void onRecall(int position);
    }

    private OnCallerRemove mOnCallerRemove;
    /**
     * Read once in the constructor. Each photo URL is this prefix joined to the contact's photo
     * path.
     */
    private String serverUrl;
    private Context mContext;
    /**
     * Held by reference and read by position in getView, so the owner must call
     * notifyDataSetChanged after changing it.
     */
    private List<CaasCallerStatus> mCallerStatuses;

    public MultiCallerAdapter(Context context, List<CaasCallerStatus> callerStatuses, OnCallerRemove onCallerRemove, OnReCall onReCall, boolean hasContralPrivate) {
        this.mOnReCall = onReCall;
        this.mOnCallerRemove = onCallerRemove;
        this.mContext = context;
        this.mCallerStatuses = callerStatuses;
        this.hasContralPrivate = hasContralPrivate;
        serverUrl = PrefName.getServerUrl();
    }


    @Override
    public int getCount() {
        // A null list shows as an empty list, not as an error.
        return mCallerStatuses == null ? 0 : mCallerStatuses.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read their data straight from the list by position, so no item or id is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are found
        // once and kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.multi_caller_list_row, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.photoIv = (ImageView) convertView.findViewById(R.id.caller_iv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.removeIv = (ImageView) convertView.findViewById(R.id.remove_iv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any failure while binding is only printed, for example a position past the end if the
        // list shrank. The row is then returned cleared, with no name, photo or action.
        try {
            // A recycled row may still have views hidden by its last binding, so they are all
            // shown again before binding.
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.removeIv.setVisibility(View.VISIBLE);
            holder.timeTv.setVisibility(View.VISIBLE);
            CaasCallerStatus callerStatus = mCallerStatuses.get(position);
            Contacts contact = callerStatus.getContacts();
            // Contact lookup order: the one stored on the status, then the cache by callee user
            // id, then a contact built from the callee number. Its name is the locally stored
            // name, or the number itself when there is none.
            if (contact == null) {
                contact = ContactsCache.getInstance().getContactsByUserId(callerStatus.getCallee());
                if (contact == null) {
                    contact = new Contacts();
                    contact.setId(callerStatus.getCalleeNbr());
                    String userName = ContactDataUpdate.getInstance().getLocalUerName(callerStatus.getCalleeNbr());
                    if (userName == null) {
                        contact.setName(callerStatus.getCalleeNbr());
                    } else {
                        contact.setName(userName);
                    }
                    contact.setMobileNumber(callerStatus.getCalleeNbr());
                }
                // Stored so the lookups run only once per participant.
                callerStatus.setContacts(contact);
            }
            // Shows as "Name (number)", or "number (number)" when no name was found.
            holder.nameTv.setText(contact.getName() + " (" + callerStatus.getCalleeNbr() + ")");
            String url = serverUrl + contact.getPhotoUrl();
            // The tag tells the async callback which view still wants this URL. A recycled row
            // gets a new tag, so a late image for the old URL finds no view.
            holder.photoIv.setTag(url);
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            Bitmap bitmap = asyncImageLoader.loadDrawable(url,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap photo, String imageUrl) {
                            ImageView photoView = (ImageView) parent.findViewWithTag(imageUrl);
                            // the row may have been recycled for another caller meanwhile
                            if (photoView != null) {
                                photoView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
                            }
                        }
                    });
            // A non-null result is shown at once. Otherwise the placeholder stays until the
            // callback delivers the image.
            if (bitmap != null) {
                holder.photoIv.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
            } else {
                holder.photoIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nophoto));
            }


            String status = "NULL";
            if (callerStatus != null) {
                status = callerStatus.getCallState();
            }
            // The state string gives the display text, its colour and whether this participant has
            // finished.
            CallStatusEnum callStatus = CallStatusEnum.getFromStatus(status);
            holder.statusTv.setText(callStatus.getDisplayStatus());
            holder.statusTv.setTextColor(callStatus.getColor());

            long milli = 0;
            if (callerStatus != null) {
                // The billed duration is used when set. For example, billDuring 0 and during 65000
                // passes 65000 ms to milliToMinute.
                if (callerStatus.getBillDuring() == 0) {
                    milli = callerStatus.getDuring();
                } else {
                    milli = callerStatus.getBillDuring();
                }
            }
            holder.timeTv.setText(TimeUtil.milliToMinute(milli));
            // INVISIBLE keeps the space for the time, so rows stay aligned whether or not a time
            // is shown.
            if (callStatus.isFinish()) {
                holder.timeTv.setVisibility(View.VISIBLE);
            } else {
                holder.timeTv.setVisibility(View.INVISIBLE);
            }

            // The checks run in order: row 0 never gets an icon, then a finished call hides it. A
            // live participant gets the hang-up icon and a finished participant gets the redial
            // icon.
            if (hasContralPrivate) {
                // control icon show
                if (position == 0) {
                    // caller not remove
                    holder.removeIv.setVisibility(View.INVISIBLE);
                } else if (isCallFinish) {
                    holder.removeIv.setVisibility(View.INVISIBLE);
                } else if (!callStatus.isFinish()) {
                    holder.removeIv.setVisibility(View.VISIBLE);
                    holder.removeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_call_end));
                    // The listener is set again on every binding, because a recycled view keeps
                    // its old listener and the position that listener captured.
                    holder.removeIv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mOnCallerRemove != null) {
                                mOnCallerRemove.onRemove(position);
                            }
                        }
                    });
                } else {
                    holder.removeIv.setVisibility(View.VISIBLE);
                    holder.removeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_call_add));
                    holder.removeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnReCall != null) {
                                mOnReCall.onRecall(position);
                            }
                        }
                    });
                }
            } else {
                holder.removeIv.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.nameTv.setText("");
            holder.statusTv.setText("");
            holder.timeTv.setText("");
            holder.photoIv.setTag(null);
            holder.photoIv.setImageResource(R.drawable.nophoto);
            holder.removeIv.setOnClickListener(null);
            holder.removeIv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the child views found at inflation, so rebinding a recycled row does not search the
     * layout again.
     */
    public class ViewHolder {
        public ImageView photoIv;
        public TextView nameTv;
        public TextView statusTv;
        public TextView timeTv;
        public EditText numberText;
        public TextView addTv;
        public ImageView removeIv;

        protected ViewHolder() {
        }
    }

    /**
     * A null status counts as finished. Otherwise the finished flag comes from the state mapped by
     * CallStatusEnum.
     */
    private boolean isFinish(CaasCallerStatus callStatus) throws Exception {
        if (callStatus == null) {
            return true;
        } else {
            String status = callStatus.getCallState();
            CallStatusEnum callState = CallStatusEnum.getFromStatus(status);
            return callState.isFinish();
        }
    }

}
