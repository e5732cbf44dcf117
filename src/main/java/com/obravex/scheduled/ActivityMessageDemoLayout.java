/*
 * Abstract data-binding class for the message demo screen that holds final references to its two
 * text inputs, its output text view, two buttons and the scroll container. The concrete subclass
 * looks these views up and hands them to the protected constructor, which stores them alongside
 * the base binding state.
 */
package com.obravex.scheduled;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class ActivityMessageDemoLayout extends ViewDataBinding {
  @NonNull
  public final EditText messageEdt;
  @NonNull
  public final TextView messageTv;
  @NonNull
  public final Button registerBtn;
  @NonNull
  public final ScrollView scrollView;
  @NonNull
  public final Button sendBtn;
  @NonNull
  public final EditText topicEdt;
  protected ActivityMessageDemoLayout(DataBindingComponent bindingComponent, View root, int localFieldCount, EditText messageEdt,
      TextView messageTv, Button registerBtn, ScrollView scrollView, Button sendBtn,
      EditText topicEdt) {
    // The base class keeps the component and the root view; localFieldCount is the number of
    // observed fields it tracks.
    super(bindingComponent, root, localFieldCount);
    this.messageEdt = messageEdt;
    this.messageTv = messageTv;
    this.registerBtn = registerBtn;
    this.scrollView = scrollView;
    this.sendBtn = sendBtn;
    this.topicEdt = topicEdt;
  }
}
