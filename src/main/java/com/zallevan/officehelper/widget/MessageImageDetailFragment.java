/*
 * Shows a detail image through ImageDetailFragment and, when a Message is supplied, adds a
 * long-press menu for it. The three-argument factory puts the url and the message into the
 * arguments Bundle, onCreate reads the message back, and initAttacher hooks a long press on
 * mAttacher to popupSavePic. The menu can save the picture through saveMessagePic, copy it to a
 * temp file and forward it, or collect the message. Saving downloads the url first and then copies
 * the finished download into the picture directory.
 */
package com.zallevan.officehelper.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageForwardActivity;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MessageImageDetailFragment extends ImageDetailFragment {
	private Message mMessage;

	/**
	 * Only the url goes into the arguments, so mMessage stays null and a long press shows no menu.
	 */
	public static MessageImageDetailFragment newInstance(String imageUrl) {
		final MessageImageDetailFragment f = new MessageImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	public static MessageImageDetailFragment newInstance(String imageUrl, String defaultUrl, Message msg) {
		final MessageImageDetailFragment f = new MessageImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putSerializable("msg", msg);
		f.setArguments(args);

		// The default url is handed straight to the instance instead of going into the arguments
		// Bundle with url and msg.
		f.setmDefaultUrl(defaultUrl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null when there are no arguments or when the one-argument factory built the
		// fragment.
		mMessage = (getArguments() != null)?(Message) getArguments().getSerializable("msg"): null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    protected void initAttacher() {
        super.initAttacher();
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	popupSavePic(mImageUrl,
            			mImageUrl.substring(mImageUrl.lastIndexOf("/")), mMessage);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * 弹出保存图片框
     */
	private void popupSavePic(final String url, final String fileName, final Message msg) {
		// Without a message there is nothing to forward or collect, so no dialog is shown at all.
		if (msg == null) return;
		(new AlertDialog.Builder(getActivity()).setItems(new String[]{
			getString(R.string.message_session_save_pic),
			getString(R.string.message_forward),
			getString(R.string.message_send_opt_collect),
			getString(R.string.cancel)
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into the items array above. Index 3, cancel, has no case
					// and does nothing beyond the click.
					switch (which) {
					case 0:
						saveMessagePic(url, fileName);
						break;

					case 1:
						// Forwarding needs a local file, so the image is first saved to a temp
						// file and then passed on as a file Uri. A null file means nothing is
						// forwarded.
						FileUtil.saveTempPic(url, new FileUtil.OnSaveFinish() {
							@Override
							public void OnSaveFinish(File file) {
								if (file != null) {
									Uri uri = Uri.fromFile(file);
									MessageForwardActivity.forwardImage(getActivity(), uri);
								}
							}
						});
						break;

					case 2:
						new CollectDataUpdate(getActivity()).collectMsg(msg);
						break;
					}
				}
		})).show();
	}

	/**
	 * 保存图片
	 */
	protected void saveMessagePic(final String url, final String fileName) {
		// The start toast appears before any checks, so a failure shows the start toast and then
		// the failure toast.
		Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_start));
		if (url == null) {
			Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_failed));
			return;
		}

		File dir = FileUtil.getPicSaveDir();
		if (dir == null) {
			Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_failed));
			return;
		}

		// This joins the directory's path string and fileName as plain text, so fileName must
		// begin with a separator, as the name built in initAttacher does.
		final File imageFile = new File(dir + fileName);
		// The download is started first, and the callback is then registered under the same url.
		// Only downloadFinish does any work.
		DownlaodFile.downloadFile(url);
		DownlaodFile.requestUpdateProgress(url, new DownlaodFile.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(int id, int progress, String fileName) {
			}

			@Override
			public void downloadFinish(File savedFile, String fileName) {
				try {
					// The downloaded file is copied to imageFile, then refreshImageFile is called
					// with the copy. Either exception gives the failure toast.
					FileUtil.copyFile(savedFile, imageFile);
					FileUtil.refreshImageFile(getActivity(), imageFile);
					Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_success));
				} catch (FileNotFoundException e) {
					Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "FileNotFoundException");
				} catch (IOException e) {
					Util.sendToast(getActivity(), getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "IOException");
				}
			}
		});
	}
}
