/*
 * Drives an expandable list whose groups are the displays held by the DisplayManager and whose
 * children are each display's program partitions, so every position lookup indexes straight into
 * those lists. Three mode flags decide which action icons each row shows, and the enter and exit
 * methods switch them and redraw. Deleting and editing run through dialogs that start a
 * DisplayTask, which shows a progress dialog, does the database work on a worker thread and posts
 * back to the handler to update the lists and refresh. Selecting a display or a program writes
 * through a database transaction on the calling thread and keeps only one display selected.
 */
package com.fk189.fkplayer.view.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.DatabaseManager;
import app.net.Logger;
import app.util.ActivityUtils;
import app.util.StringUtils;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.control.DisplayManager2;
import com.fk189.fkplayer.control.DisplayManager;
import com.fk189.fkplayer.control.ProgramPartition;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.dialog.DisplayEditDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.EditDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;

import java.util.List;
import java.util.Locale;

/**
 * Adapter whose row order is the order of displayManager.getDisplays() and of each display's
 * getPrograms(); the adapter keeps no copy, so those lists must only change on the thread that
 * draws the list, as the handler path arranges.
 */
public class DisplaysAdapter extends BaseExpandableListAdapter {

    /**
     * Chooses how selectProgram treats a program whose display is already selected: Checkbox flips
     * the program's modified flag, Content always sets it to true.
     */
    public enum SelectType {
        Checkbox(0),
        Content(1);

        SelectType(int i) {
            this.nativeInt = i;
        }
        final int nativeInt;
    }

    /**
     * Dialog code casts this to FragmentActivity for its fragment manager, so the adapter needs an
     * activity context, not an application context.
     */
    Context context;
    /**
     * Single source of the group list; getGroupCount, getGroup, getChild and getChildrenCount all
     * read it live on each call.
     */
    DisplayManager displayManager = null;
    private LayoutInflater inflater;

    /**
     * At most one of the three mode flags is true: each enter method sets one and clears the other
     * two, and exitEditModes clears all three.
     */
    private boolean deleteMode = false;
    private boolean editMode = false;
    private boolean moveMode = false;

    public DisplaysAdapter(Context context, DisplayManager displayManager)
    {
        super();
        this.context = context;
        this.displayManager = displayManager;

        inflater = LayoutInflater.from(context);
    }

    /**
     * One-shot background job: the single Integer passed to execute is the action code for
     * applyAction, and setDisplay or setProgram must be called before execute because
     * doInBackground reads the fields on the worker thread.
     */
    private class DisplayTask extends AsyncTask<Integer, String, Integer> {

        /**
         * Created lazily in onPreExecute on the UI thread and set back to null when hidden.
         */
        private CommonProgressDialog progressDialog = null;
        /**
         * Read when the progress dialog is first created, so it must be assigned before execute;
         * later changes do not reach a dialog already shown.
         */
        public String message = "";

        private void showProgress()
        {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
                // Not cancelable, so the user cannot dismiss the progress dialog and act on the
                // list while the worker is still changing it.
                progressDialog.setCancelable(false);
                context.getString(R.string.message_dialog_delete);
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }

        private void hideProgress()
        {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    //忽略关闭异常
                }
                // Clearing the field makes a second hideProgress call do nothing, so onPostExecute
                // and onCancelled can both call it.
                progressDialog = null;
            }
        }

        /**
         * Display the action works on; codes 1, 2 and 3 dereference it, so it must be set for
         * them.
         */
        DisplayManager2 display = null;
        public void setDisplay(DisplayManager2 display)
        {
            this.display = display;
        }

        /**
         * Program the action works on; codes 2 and 4 dereference it.
         */
        ProgramPartition program = null;
        public void setProgram(ProgramPartition program)
        {
            this.program = program;
        }

        /**
         * Any exception from applyAction is printed and swallowed, so onPostExecute still runs and
         * hides the progress dialog; in that case no message was posted and the list is not
         * refreshed. The result is always null.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                int action = integers[0];

                // Only the first vararg is read; extra values passed to execute are ignored.
                applyAction(action, display, program);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground returns, whether or not the action
            // succeeded.
            hideProgress();
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Runs on the DisplayTask worker thread. Action codes: 1 disposes a display, 2 disposes a
     * program, each then removed from its list on the handler's thread, 3 saves a display, 4 saves
     * a program.
     * Any other code returns without posting, so no refresh follows. Codes 2 and 4 need the
     * program set on the task, and every code needs the display except 4.
     */
    private void applyAction(int action, DisplayManager2 display, ProgramPartition program)
    {
        Message msg;
        switch (action) {
            case 1: {//delete display
                // The stored record is removed here on the worker thread, but the in-memory list
                // is only changed later inside the posted callback, so the adapter's list is never
                // modified off the handler's thread.
                display.deleteDisplay();

                // A Message built with a Runnable is dispatched by running that Runnable instead
                // of handleMessage, so for codes 1 and 2 the refresh comes from the callback
                // itself, after the list removal.
                msg = Message.obtain(handler, () -> {
                    displayManager.getDisplays().remove(display);
                    refresh();
                });
                break;
            }
            case 2: {//delete program
                program.deleteProgram();

                // Same pattern as code 1: the program is removed from its display's list on the
                // handler's thread, then the list is redrawn.
                msg = Message.obtain(handler, () -> {
                    display.getPrograms().remove(program);
                    refresh();
                });
                break;
            }
            case 3: {//update display
                // Saving needs no list change, so the display model values set by editDisplay
                // before execute are all that this step relies on.
                display.syncPrograms();

                // A plain Message carries no callback, so the handler's handleMessage runs and
                // only refreshes.
                msg = new Message();
                break;
            }
            case 4: {//update program
                program.updateProgram();

                msg = new Message();
                break;
            }
            default: {
                return;
            }
        }

        // The what value is set for every action but handleMessage never reads it.
        msg.what = 1;
        // Sent from the worker thread; the Message is queued onto the Looper the handler was bound
        // to and handled there.
        handler.sendMessage(msg);
    }

    //清除所有选择状态
    public void clearSelection() {
        // Clears selection in memory only: every display is unselected and every program's
        // modified flag is reset. Nothing is written to the database and the list is not redrawn
        // here.
        for (DisplayManager2 display : (List<DisplayManager2>) displayManager.getDisplays()) {
            display.getDisplayModel().setSelected(false);

            for (ProgramPartition program : (List<ProgramPartition>) display.getPrograms()) {
                program.setModified(false);
            }
        }
    }

    //刷新
    public void refresh() {
        notifyDataSetChanged();
    }

    //向下移动显示屏
    public void moveDisplayDown(DisplayManager2 display, int groupPosition) {
        // Passes 2 where moveDisplayUp passes 1, and the position plus one, so group 0 goes to the
        // manager as 1. The position was captured when the row was bound; the redraw that follows
        // rebinds rows with their new positions.
        displayManager.moveDisplay(display, 2, groupPosition + 1);

        notifyDataSetChanged();
    }

    //向下移动分区
    public void moveProgramDown(DisplayManager2 display, ProgramPartition program, int index) {
        // Same call shape as the display move, on the display's own program list: 2 for down,
        // position plus one, so child 3 is passed as 4.
        display.moveProgram(program, 2, index + 1);
        notifyDataSetChanged();
    }

    //向上移动显示屏
    public void moveDisplayUp(DisplayManager2 display, int groupPosition) {
        // Same as moveDisplayDown except the direction code is 1.
        displayManager.moveDisplay(display, 1, groupPosition + 1);

        notifyDataSetChanged();
    }

    //向上移动分区
    public void moveProgramUp(DisplayManager2 display, ProgramPartition program, int index) {
        display.moveProgram(program, 1, index + 1);
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes both lists directly, so a stale group or child position throws
        // IndexOutOfBoundsException rather than returning null.
        return ((DisplayManager2) displayManager.getDisplays().get(groupPosition)).getPrograms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they change whenever rows move or are deleted; hasStableIds
        // reports false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Recycled views keep the visibility, check state and listeners of the row they last
        // showed, so every icon is hidden below and then re-shown only for the active mode.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.displays_item_program, null);
        }

        // The program and its display are both looked up on each bind, and the click listeners
        // below close over these objects and the current childPosition.
        final ProgramPartition program = (ProgramPartition) getChild(groupPosition, childPosition);//获取分区数据
        final DisplayManager2 display = (DisplayManager2) displayManager.getDisplays().get(groupPosition);//获取显示屏数据
        TextView textView = (TextView) convertView.findViewById(R.id.displays_item_name);//获取名称控件
        CheckBox programCheckBox = (CheckBox) convertView.findViewById(R.id.displays_item_program_check);//获取分区复选框
        ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.displays_iv_delete);//获取删除imageview
        ImageView editImageView = (ImageView) convertView.findViewById(R.id.displays_iv_edit);//获取修改imageview
        ImageView upImageView = (ImageView) convertView.findViewById(R.id.displays_iv_up);
        ImageView downImageView = (ImageView) convertView.findViewById(R.id.displays_iv_down);
        // Child rows store their child index under the delete-icon id, while group rows store -1
        // there, so code reading the tag can tell a display row from a program row and find both
        // indexes.
        convertView.setTag(R.id.displays_item_name, groupPosition);//显示控件tag设置groupPosition
        convertView.setTag(R.id.displays_iv_delete, childPosition);//删除控件tag设置为childPosition

        //默认全部不可见
        deleteImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_delete_label).setVisibility(View.GONE);
        editImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_edit_label).setVisibility(View.GONE);
        upImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_up_label).setVisibility(View.GONE);
        downImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_down_label).setVisibility(View.GONE);

        //删除模式
        if (deleteMode) {
            // The listener is only attached while delete mode is on; outside the mode the icon
            // stays hidden, so its old listener cannot be clicked.
            deleteImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_delete_label).setVisibility(View.VISIBLE);

            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteProgram(display, program);
                }
            });
        }
        //编辑模式
        if (editMode) {
            editImageView.setVisibility(View.VISIBLE);//显示
            convertView.findViewById(R.id.displays_iv_edit_label).setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProgram(display, program);
                }
            });
        }
        //移动模式
        if (moveMode) {
            upImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_up_label).setVisibility(View.VISIBLE);
            downImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_down_label).setVisibility(View.VISIBLE);
            upImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves use the childPosition from this bind; moveProgramUp redraws the list
                    // so the next bind passes the updated index.
                    moveProgramUp(display, program, childPosition);
                }
            });
            downImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveProgramDown(display, program, childPosition);
                }
            });
        }

        textView.setText(program.getProgramModel().getPartitionName());//设置分区名称

        // A program's checkbox only shows its modified flag under the selected display; under any
        // other display it is shown unchecked, whatever the flag holds.
        if (display.getDisplayModel().getSelected())//如果显示屏已选中
            programCheckBox.setChecked(program.isModified());//设置分区名称check选中与否
        else
            programCheckBox.setChecked(false);//不选中
        // A tap goes through selectProgram with Checkbox, which selects the parent display first
        // if needed, flips the program's flag, saves it and redraws the list.
        programCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProgram(program, display, SelectType.Checkbox);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts every program of the display, expanded or not.
        return ((DisplayManager2) displayManager.getDisplays().get(groupPosition)).getPrograms().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return displayManager.getDisplays().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Group count is the live size of the display list.
        return displayManager.getDisplays().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Same recycling rule as child rows: every icon is hidden first and re-shown for the
        // active mode.
        final DisplayManager2 display = (DisplayManager2) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.displays_item_display, null);
        }

        TextView disName = (TextView) convertView.findViewById(R.id.displays_item_name);
        TextView dispInfo = (TextView) convertView.findViewById(R.id.displays_item_display_info);
        CheckBox dispCheck = (CheckBox) convertView.findViewById(R.id.displays_item_display_check);
        ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.displays_iv_delete);
        ImageView editImageView = (ImageView) convertView.findViewById(R.id.displays_iv_edit);
        ImageView upImageView = (ImageView) convertView.findViewById(R.id.displays_iv_up);
        ImageView downImageView = (ImageView) convertView.findViewById(R.id.displays_iv_down);

        convertView.setTag(R.id.displays_item_name, groupPosition);//tag设置为groupPosition
        // Group rows mark their child index as -1 so they are not mistaken for program rows.
        convertView.setTag(R.id.displays_iv_delete, -1);//显示屏项的子项下标标记为-1

        //默认全部不可见
        deleteImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_delete_label).setVisibility(View.GONE);
        editImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_edit_label).setVisibility(View.GONE);
        upImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_up_label).setVisibility(View.GONE);
        downImageView.setVisibility(View.GONE);
        convertView.findViewById(R.id.displays_iv_down_label).setVisibility(View.GONE);

        //删除模式
        if (deleteMode) {
            deleteImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_delete_label).setVisibility(View.VISIBLE);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDisplay(display);
                }
            });
        }

        //编辑模式
        if (editMode) {
            editImageView.setVisibility(View.VISIBLE);//显示
            convertView.findViewById(R.id.displays_iv_edit_label).setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDisplay(display);
                }
            });
        }
        //无任何模式则显示编辑imageview
        else if(!moveMode && !deleteMode) {
            // With no mode active the edit icon still shows on display rows, so a display can be
            // edited without entering edit mode; program rows only show their edit icon in edit
            // mode.
            editImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_edit_label).setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDisplay(display);
                }
            });
        }

        //移动模式
        if (moveMode) {
            upImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_up_label).setVisibility(View.VISIBLE);
            downImageView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.displays_iv_down_label).setVisibility(View.VISIBLE);
            upImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the groupPosition captured at bind time; the redraw in moveDisplayUp
                    // rebinds rows with their new positions.
                    moveDisplayUp(display, groupPosition);//向上移动显示屏
                }
            });
            downImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveDisplayDown(display, groupPosition);//向下移动显示屏
                }
            });
        }

        disName.setText(display.getDisplayModel().getDisplayName());//设置显示屏名称
        // The second line shows a fixed label followed by the display's width and height.
        setDisplayInfo(dispInfo, display);//设置尺寸信息
        dispCheck.setChecked(display.getDisplayModel().getSelected());//设置显示屏选中与否
        dispCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectDisplay does not redraw the list itself, so this call is what updates
                // every display and program checkbox after the change.
                selectDisplay(display);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates the
     * adapter, so handleMessage and posted callbacks run there. handleMessage only sees messages
     * without a callback, which are those from codes 3 and 4.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh();//后台任务完成后刷新界面
        }

    };

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which shift after a move, delete or add.
        return false;
    }

    /**
     * Shows the add dialog and, when its OK button passes every check, creates a display, expands
     * its group and scrolls to the bottom.
     */
    public void addDisplay(final ExpandableListView expandableListView) {
        // The current time in milliseconds is used as the new display's key, and its last three
        // digits name it; if the time string ends in "457", the default name is the display-name
        // string followed by 457.
        String time = "" + System.currentTimeMillis();
        String defName = context.getString(R.string.displays_name) + time.substring(time.length() - 3);
        final String key = time;

        // Defaults shown in the dialog: 256 by 256, with 1 and 0 for the two values that
        // editDisplay fills from the display's size type and rotation type.
        DisplayEditDialog.newInstance(context.getString(R.string.add_display_title), defName, 256, 256, 1, 0)
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(final ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The name is not trimmed here, so a name made only of spaces
                                // passes the empty check.
                                String name = holder.getText2(R.id.name_edit);

                                if (name.isEmpty()) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_name_null));

                                    return;
                                } else if (name.length() > 100) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_name_max));
                                    return;
                                }

                                String widthString = holder.getText2(R.id.width_edit);
                                String heightString = holder.getText2(R.id.height_edit);

                                if (StringUtils.isNullOrEmpty(widthString)) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_width_null));
                                    return;
                                }
                                if (StringUtils.isNullOrEmpty(heightString)) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_height_null));
                                    return;
                                }

                                // parseInt throws NumberFormatException for text that is not a
                                // base-10 int, such as a value above 2147483647, and nothing in
                                // this listener catches it.
                                int width = Integer.parseInt(widthString);
                                int height = Integer.parseInt(heightString);

                                // Each side must be at least 32; no upper limit is checked. The
                                // minimum is formatted with Locale.US so the number always uses
                                // ASCII digits.
                                if (width < 32) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            String.format(Locale.US, context.getString(R.string.message_display_width_min), 32));
                                    return;
                                }
                                if (height < 32) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            String.format(Locale.US, context.getString(R.string.message_display_height_min), 32));
                                    return;
                                }

                                // Selection is cleared in memory before the new display is added.
                                clearSelection();//清除其他所有显示屏选中状态
                                displayManager.addDisplay(key, name, width, height,
                                        ((DisplayEditDialog) dialog).getAlignment(), ((DisplayEditDialog) dialog).getRotation());//通过displayManager创建显示屏
                                notifyDataSetChanged();//刷新adapter
                                // Expands the last group, then scrolls to the last flat row of the
                                // list.
                                expandableListView.expandGroup(getGroupCount() - 1);//显示总是会被展开
                                expandableListView.smoothScrollToPosition(expandableListView.getCount() - 1);//到达expandableListView的最低部

                                // The dialog is only dismissed after every check passes; each
                                // failed check shows a message and returns, leaving the dialog
                                // open with the user's input.
                                dialog.dismiss();//关闭提示框
                            }
                        });

                    }
                })
                .setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Selects one display in memory and clears every other one. The chosen display's programs take
     * their modified flag from each program's stored selected flag, and every program under other
     * displays is cleared. Callers write the result to the database.
     */
    private void selectExclusively(DisplayManager2 exceptDisplay)
    {
        exceptDisplay.getDisplayModel().setSelected(true);
        for (ProgramPartition program : (List<ProgramPartition>) exceptDisplay.getPrograms()) {
            program.setModified(program.getProgramModel().getSelected());
        }

        for (DisplayManager2 display : (List<DisplayManager2>) displayManager.getDisplays()) {
            if (exceptDisplay == display) continue;

            display.getDisplayModel().setSelected(false);
            for (ProgramPartition program : (List<ProgramPartition>) display.getPrograms()) {
                program.setModified(false);
            }
        }
    }

    /**
     * Counts one row per display plus all of its programs, up to and including the first selected
     * display, expanded or not. Example: displays A with 2 programs, B with 3 and selected, then C
     * give 1+2 for A and 1+3 for B, so 7. With none selected it returns the total row count, and
     * with no displays it returns 0.
     */
    public int getFlatSelectedPosition()
    {
        int position = 0;
        for (DisplayManager2 display : (List<DisplayManager2>) displayManager.getDisplays()) {
            position++;

            position += display.getPrograms().size();

            // The selected display's own rows are added before the break, so the count ends at its
            // last program.
            if (display.getDisplayModel().getSelected()) break;
        }
        return position;
    }

    //设置显示信息
    private void setDisplayInfo(TextView info, DisplayManager2 display) {
        // A fixed label, three spaces, then width and height, so a 256 by 128 display shows the
        // label then "256 X 128".
        String customColor = context.getString(R.string.settings_parameter_color_three);
        String dispInfoText = customColor + "   " + display.getDisplayModel().getWidth() + " X " + display.getDisplayModel().getHeight();
        info.setText(dispInfoText);
    }

    /**
     * Asks for confirmation first; nothing is removed until OK is pressed, and cancelling leaves
     * the display untouched.
     */
    public void deleteDisplay(final DisplayManager2 display) {
        ConfirmDialog.newInstance(1,
                context.getString(R.string.message_displays_delete_display), "")
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(final ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog is dismissed right after starting the task. The
                                // database delete happens on the worker thread; the row is removed
                                // and the list refreshed through the handler.
                                DisplayTask task = new DisplayTask();
                                task.message = context.getString(R.string.message_dialog_delete);
                                task.setDisplay(display);
                                task.execute(1);
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Adds a program to the selected display at once on the calling thread, with no progress
     * dialog, then redraws and scrolls to the selected display's rows.
     */
    public void addProgram(final ExpandableListView expandableListView) {
        DisplayManager2 displayCtrl = getSelectedDisplay();
        if (displayCtrl == null) {
            ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                    context.getString(R.string.message_displays_select));
        } else if (displayCtrl.getPrograms().size() >= 255) {
            // The check is size >= 255, so a display can hold at most 255 programs; adding the
            // 255th is allowed, the 256th is refused.
            ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                    context.getString(R.string.message_program_max));
        } else {
            // Key and default name are built from the current time in milliseconds, as in
            // addDisplay.
            String time = ""+System.currentTimeMillis();
            String defName = context.getString(R.string.programs_name) + time.substring(time.length() - 3);
            final String key = time;

            // No clearSelection call here, so the selected display stays selected and
            // scrollToSelected can find it.
            displayCtrl.addProgram(key, defName);
            notifyDataSetChanged();
            scrollToSelected(expandableListView);
        }
    }

    /**
     * Like deleteDisplay, but the task gets both the display and the program because code 2
     * removes the program from that display's list.
     */
    public void deleteProgram(final DisplayManager2 display, final ProgramPartition program) {
        ConfirmDialog.newInstance(1,
                context.getString(R.string.message_displays_delete_program), "")
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(final ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DisplayTask task = new DisplayTask();
                                task.message = context.getString(R.string.message_dialog_delete);
                                task.setDisplay(display);
                                task.setProgram(program);
                                task.execute(2);
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Prefills the dialog from the display's current model and, on OK, validates as addDisplay
     * does, then writes the new values to the model and saves them on a worker thread.
     */
    public void editDisplay(final DisplayManager2 displayCtrl) {
        DisplayEditDialog.newInstance(
                        context.getString(R.string.edit_display_title),
                        displayCtrl.getDisplayModel().getDisplayName(),
                        displayCtrl.getDisplayModel().getWidth(), displayCtrl.getDisplayModel().getHeight(),
                        displayCtrl.getDisplayModel().getShowSizeType(), displayCtrl.getDisplayModel().getShowRotationType())
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(final ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unlike addDisplay, the name is trimmed before the checks, so a
                                // name made only of spaces is refused as empty.
                                String name = holder.getText2(R.id.name_edit).trim();
                                if (name.isEmpty()) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_name_null));

                                    return;
                                } else if (name.length() > 100) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_name_max));
                                    return;
                                }

                                String widthString = holder.getText2(R.id.width_edit);
                                String heightString = holder.getText2(R.id.height_edit);

                                if (StringUtils.isNullOrEmpty(widthString)) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_width_null));
                                    return;
                                }
                                if (StringUtils.isNullOrEmpty(heightString)) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_display_height_null));
                                    return;
                                }

                                int width = Integer.parseInt(widthString);
                                int height = Integer.parseInt(heightString);

                                if (width < 32) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            String.format(Locale.US, context.getString(R.string.message_display_width_min), 32));
                                    return;
                                }
                                if (height < 32) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            String.format(Locale.US, context.getString(R.string.message_display_height_min), 32));
                                    return;
                                }

                                // The model is changed on the UI thread before execute, so the
                                // worker in applyAction sees the new values; if saving then fails,
                                // the in-memory model keeps them anyway.
                                DisplayTask task = new DisplayTask();
                                task.message = context.getString(R.string.message_dialog_update);

                                // All five model fields are set before the task starts; none of
                                // them are reverted if the task throws.
                                displayCtrl.getDisplayModel().setDisplayName(name);
                                displayCtrl.getDisplayModel().setWidth(width);
                                displayCtrl.getDisplayModel().setHeight(height);
                                displayCtrl.getDisplayModel().setShowSizeType(((DisplayEditDialog) dialog).getAlignment());
                                displayCtrl.getDisplayModel().setShowRotationType(((DisplayEditDialog) dialog).getRotation());
                                task.setDisplay(displayCtrl);

                                task.execute(3);
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Renames a program: the dialog is prefilled with the current partition name, and on OK the
     * name is checked, set on the model, and saved by action code 4 on a worker thread.
     */
    public void editProgram(final DisplayManager2 displayCtrl, final ProgramPartition programCtrl) {
        EditDialog.newInstance(
                2,
                context.getString(R.string.name_program_title),
                context.getString(R.string.name),
                programCtrl.getProgramModel().getPartitionName(), false)
                .setListener(new ViewConvertListener() {
                    @Override
                    public void convert(final ViewFinder holder, final BaseDialog dialog) {
                        holder.setClickListener(R.id.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The name is not trimmed; it must be non-empty and at most 100
                                // characters.
                                String name = holder.getText2(R.id.edit);

                                if (name.isEmpty()) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_program_name_null));
                                    return;
                                } else if (name.length() > 100) {
                                    ActivityUtils.showConfirmDialog(((FragmentActivity)context).getSupportFragmentManager(),
                                            context.getString(R.string.message_program_name_max));
                                    return;
                                }

                                DisplayTask task = new DisplayTask();
                                task.message = context.getString(R.string.message_dialog_update);
                                task.setDisplay(displayCtrl);

                                // The name is set before execute so the worker's updateProgram
                                // call works on the new value.
                                programCtrl.getProgramModel().setPartitionName(name);
                                task.setProgram(programCtrl);
                                task.execute(4);
                                dialog.dismiss();
                            }
                        });

                    }
                })
                .setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * Returns the first selected display in list order, or null when none is selected or the list
     * is empty.
     */
    public DisplayManager2 getSelectedDisplay() {
        for (DisplayManager2 displayCtrl : (List<DisplayManager2>) displayManager.getDisplays()) {
            if (displayCtrl.getDisplayModel().getSelected()) {
                return displayCtrl;
            }
        }

        return null;
    }

    /**
     * Turns off the manager's select mode and redraws so rows are rebound under the new state.
     */
    public void resetSelection() {
        displayManager.setSelectMode(false);
        notifyDataSetChanged();
    }

    /**
     * Scrolls to the selected display's last program row, or to the display row itself when it has
     * no programs.
     */
    public void scrollToSelected(ExpandableListView expandableListView)
    {
        int position = getFlatSelectedPosition();
        if (position > 0) {
            // Converts the 1-based count to a 0-based flat index: with the example count of 7,
            // rows A, A1, A2, B, B1, B2, B3 put index 6 on B's third program.
            position--;

            expandableListView.smoothScrollToPosition(position);
        }
    }

    /**
     * Runs on the calling thread inside one database transaction: an unselected display becomes
     * the only selected one, all displays are saved, and this display's record and programs are
     * written and reloaded. It does not redraw the list; the caller does.
     */
    public void selectDisplay(DisplayManager2 displayCtrl)
    {
        DatabaseManager dpSession = null;
        try {
            dpSession = DatabaseManager.getInstance();
            dpSession.open(context);
            dpSession.beginTransaction();

            // Only an unselected display triggers the exclusive selection and database writes;
            // tapping an already selected display keeps it selected.
            if (!displayCtrl.getDisplayModel().getSelected()) {
                selectExclusively(displayCtrl);
                displayManager.saveDisplays(dpSession.getDatabase());
                displayCtrl.replaceDisplay(dpSession.getDatabase());
                displayCtrl.loadPrograms(false, dpSession.getDatabase(), false);
            } else {
                // Tapping a selected display leaves it selected, so a display cannot be unselected
                // through this method.
                displayCtrl.getDisplayModel().setSelected(true);
            }

            // Reached only when every step above succeeded; after an exception endTransaction runs
            // without it, so the transaction is not marked successful, while in-memory changes
            // from selectExclusively stay.
            dpSession.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo("addDisplayCtrl:" + e.getStackTrace());
        } finally {
            if (dpSession != null) {
                dpSession.endTransaction();
                dpSession.close();
            }
        }
    }

    /**
     * Selects a program, selecting its display first if needed, and saves both the display and the
     * program inside one database transaction on the calling thread. The list is redrawn only when
     * every step succeeds.
     */
    public void selectProgram(ProgramPartition programCtrl, DisplayManager2 displayCtrl, SelectType selectType)
    {
        DatabaseManager dpSession = null;
        try {
            dpSession = DatabaseManager.getInstance();
            dpSession.open(context);
            dpSession.beginTransaction();

            // When the display was not selected, it is selected exclusively and saved as in
            // selectDisplay, then this program is marked regardless of selectType.
            if (!displayCtrl.getDisplayModel().getSelected()) {
                selectExclusively(displayCtrl);
                displayManager.saveDisplays(dpSession.getDatabase());
                displayCtrl.replaceDisplay(dpSession.getDatabase());
                displayCtrl.loadPrograms(false, dpSession.getDatabase(), false);

                programCtrl.setModified(true);
            } else {
                // Example: under the selected display, a program with the flag set becomes unset
                // for Checkbox but stays set for Content.
                if (selectType == SelectType.Checkbox) {
                    programCtrl.setModified(!programCtrl.isModified());
                } else {
                    programCtrl.setModified(true);
                }
            }
            // Every change of program selection marks the display for re-creation and saves the
            // display record.
            displayCtrl.getDisplayModel().setReCreate(true);
            displayCtrl.updateDisplay(dpSession.getDatabase());

            // The partition flag is set before insertModel (which updates the stored rows) writes
            // it. selectExclusively later restores program selection from this flag, so the
            // user's choice survives reselecting the display.
            programCtrl.getProgramModel().setSelected(programCtrl.isModified());
            programCtrl.insertModel(dpSession.getDatabase());

            dpSession.setTransactionSuccessful();

            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logInfo("addDisplayCtrl:" + e.getStackTrace());
        } finally {
            if (dpSession != null) {
                dpSession.endTransaction();
                dpSession.close();
            }
        }
    }

    /**
     * Allowed even with an empty display list, unlike edit and move mode, which return early with
     * no displays.
     */
    public void enterDeleteMode() {
        deleteMode = true;
        editMode = false;
        moveMode = false;

        notifyDataSetChanged();
    }

    public void exitEditModes() {
        deleteMode = false;
        editMode = false;
        moveMode = false;

        notifyDataSetChanged();
    }

    /**
     * Does nothing when there are no displays, so no mode flag changes and no redraw happens.
     */
    public void enterEditMode() {
        if (displayManager.getDisplays() == null || displayManager.getDisplays().size() == 0) {
            return;
        }

        deleteMode = false;
        editMode = true;
        moveMode = false;

        notifyDataSetChanged();
    }

    public void enterMoveMode() {
        if (displayManager.getDisplays() == null || displayManager.getDisplays().size() == 0) {
            return;
        }

        deleteMode = false;
        editMode = false;
        moveMode = true;

        notifyDataSetChanged();
    }

    /**
     * List whose expand state saveExpandState and restoreExpandState read and set; it stays null
     * until setListView is called.
     */
    private ExpandableListView listView;
    /**
     * Snapshot from the last saveExpandState call, sized to the group count at that time, or null
     * before any save.
     */
    private boolean[] expandState;

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    /**
     * Uses the list passed in, not the one from setListView.
     */
    public void expandAll(ExpandableListView expandableListView) {
        for (int i = 0; i < getGroupCount(); i++) expandableListView.expandGroup(i);
    }

    public void collapseAll(ExpandableListView expandableListView) {
        for (int i = 0; i < getGroupCount(); i++) expandableListView.collapseGroup(i);
    }

    // Remembers which groups of the list set by setListView are expanded.
    public void saveExpandState() {
        // Returns without touching the previous snapshot when no list view is set.
        if (listView == null) return;
        expandState = new boolean[getGroupCount()];
        for (int i = 0; i < expandState.length; i++) expandState[i] = listView.isGroupExpanded(i);
    }

    /**
     * Does nothing until both a list view is set and a snapshot exists.
     */
    public void restoreExpandState() {
        if (listView == null || expandState == null) return;
        // Bounded by both the snapshot length and the current group count, so a shorter list is
        // not indexed past its end; groups added after the save keep their state. States are
        // matched by position, not by display.
        for (int i = 0; i < expandState.length && i < getGroupCount(); i++) {
            if (expandState[i]) listView.expandGroup(i);
            else listView.collapseGroup(i);
        }
    }
}
