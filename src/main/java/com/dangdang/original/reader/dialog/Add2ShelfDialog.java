/*
 * Shows a full-screen dialog pinned to the top of the window, with an inner panel that plays an
 * entrance animation on show and has it cleared on dismiss. The caller supplies one click listener
 * that two buttons share, while a third view only closes the dialog.
 */
package com.dangdang.original.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class Add2ShelfDialog
  extends Dialog
{
  private Context context;
  private LinearLayout panel;
  
  public Add2ShelfDialog(Context paramContext)
  {
    // The theme resource given to Dialog fixes the style before the content view is set.
    super(paramContext, 2131296269);
    this.context = paramContext;
    setContentView(2130903088);
    // panel is kept so that show and dismiss can start and clear its animation.
    this.panel = ((LinearLayout)findViewById(2131362091));
    setCanceledOnTouchOutside(true);
  }
  
  public final void setButtonListeners(View.OnClickListener paramOnClickListener)
  {
    ((LinearLayout)findViewById(2131362090)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        Add2ShelfDialog.this.dismiss();
      }
    });
    findViewById(2131362092).setOnClickListener(paramOnClickListener);
    findViewById(2131362093).setOnClickListener(paramOnClickListener);
  }
  
  public void dismiss()
  {
    super.dismiss();
    // Cancels any animation still running on panel, so each show starts it afresh.
    this.panel.clearAnimation();
  }
  
  public void show()
  {
    Window localWindow = getWindow();
    // The window animation, top gravity, full width and height and the -50 y offset are all set on
    // the window before super.show, so they apply when it appears.
    localWindow.setWindowAnimations(2131296259);
    localWindow.setGravity(48);
    localWindow.addFlags(2048);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localLayoutParams.width = -1;
    localLayoutParams.height = -1;
    // With top gravity, a y of -50 shifts the window 50 pixels up.
    localLayoutParams.y = -50;
    super.show();
    // The panel animation starts only once the window is shown.
    this.panel.startAnimation(AnimationUtils.loadAnimation(this.context, 2130968581));
  }
}
