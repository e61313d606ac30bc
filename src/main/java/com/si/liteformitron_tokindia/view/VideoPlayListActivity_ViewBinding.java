/*
 * Connects VideoPlayListActivity's view fields to the views in its layout and later clears them.
 * The one-argument constructor searches the activity's decor view. The two-argument one looks each
 * id up in the given source and assigns it to the matching field, and findRequiredViewAsType
 * throws if a view is absent or of the wrong type. unbind nulls the same eight fields and refuses
 * a second call.
 */
package com.si.liteformitron_tokindia.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.si.liteformitron_tokindia.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class VideoPlayListActivity_ViewBinding implements Unbinder {
  private VideoPlayListActivity target;

  @UiThread
  public VideoPlayListActivity_ViewBinding(VideoPlayListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayListActivity_ViewBinding(VideoPlayListActivity target, View source) {
    this.target = target;

    // The string names the field in the error raised if the id is missing.
    target.iv_save = Utils.findRequiredViewAsType(source, R.id.ivsave, "field 'iv_save'", ImageView.class);
    target.iv_share = Utils.findRequiredViewAsType(source, R.id.ivshare, "field 'iv_share'", ImageView.class);
    target.iv_fb = Utils.findRequiredViewAsType(source, R.id.ivfb, "field 'iv_fb'", ImageView.class);
    target.iv_insta = Utils.findRequiredViewAsType(source, R.id.ivinsta, "field 'iv_insta'", ImageView.class);
    target.iv_whatsapp = Utils.findRequiredViewAsType(source, R.id.ivwhatsapp, "field 'iv_whatsapp'", ImageView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.m_progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'm_progressBar'", MaterialProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayListActivity target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_save = null;
    target.iv_share = null;
    target.iv_fb = null;
    target.iv_insta = null;
    target.iv_whatsapp = null;
    target.iv_back = null;
    target.recycler = null;
    target.m_progressBar = null;
  }
}
