package com.beldetec.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.network.UpdateStudentData;
import com.app.utils.Const;
import com.app.utils.PreferenceSettings;
import com.beldetec.app.fragment.EventsFragment;
import com.beldetec.app.fragment.HelpFragment;
import com.beldetec.app.fragment.ListFragment;
import com.beldetec.app.fragment.NoticeBoardFragment;
import com.beldetec.app.fragment.PrincipleDeskFragment;

import java.util.ArrayList;

/**
 * The home screen: a side list of the sections, the open section in the container. Opened from a
 * notification it shows the section of its "type" with the "message" in the fragment arguments;
 * opened from the splash it runs the full sync in the background and then tells the lists to
 * reload. The menu adds a student or switches to another stored one.
 */
public class MainActivity extends AppCompatActivity implements UpdateStudentData.UpdatecompleteListner {

    static final int SECTION_ABSENCE_NOTES = 5;
    DrawerLayout drawer;
    ListView navList;
    ActionBarDrawerToggle toggle;
    String[] sections;
    int section;
    ProgressDialog pd;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A student was added from AddStudentActivity or AddProspectActivity.
            ((BeldetecApplication) getApplication()).loadStudent(getBaseContext());
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((BeldetecApplication) getApplication()).loadStudent(getBaseContext());

        sections = getResources().getStringArray(R.array.main_sections);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navList = (ListView) findViewById(R.id.nav_list);
        navList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, sections));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position, null);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSubtitle();

        registerReceiver(receiver, new IntentFilter("new_profile_added_action"));

        Intent intent = getIntent();
        if (intent.hasExtra("message") && intent.hasExtra("type")) {
            // From a notification: the section of its type, the message for the fragment to match.
            int type = intent.getIntExtra("type", 0);
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putString("message", intent.getStringExtra("message"));
            showSection(sectionOf(type), args);
        } else {
            showSection(0, null);
        }

        if ("splashscreen".equals(intent.getStringExtra("from"))) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    new UpdateStudentData(getBaseContext()).startUpdating(MainActivity.this, false);
                }
            }.start();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Record type (as in notifications) to its section: notices, holidays, newsletters and polls
     * are tabs of the notice board.
     */
    static int sectionOf(int type) {
        switch (type) {
            case 3:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 10:
                return 6;
            case 14:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Shows the section at this position of R.array.main_sections.
     */
    void showSection(int position, Bundle args) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = EventsFragment.newInstance();
                break;
            case 2:
                fragment = ListFragment.newInstance(2);
                break;
            case 3:
                fragment = ListFragment.newInstance(4);
                break;
            case 4:
                fragment = ListFragment.newInstance(5);
                break;
            case SECTION_ABSENCE_NOTES:
                fragment = ListFragment.newInstance(9);
                break;
            case 6:
                fragment = ListFragment.newInstance(10);
                break;
            case 7:
                fragment = ListFragment.newInstance(14);
                break;
            case 8:
                fragment = PrincipleDeskFragment.newInstance();
                break;
            case 9:
                fragment = HelpFragment.newInstance();
                break;
            default:
                fragment = NoticeBoardFragment.newInstance();
                break;
        }
        section = position;
        if (args != null)
            fragment.setArguments(args);
        // Fragments that set their own title do so in onStart, after this one.
        getSupportActionBar().setTitle(sections[position]);
        navList.setItemChecked(position, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        if (position == SECTION_ABSENCE_NOTES) {
            // The list's own type makes it fetch the student's notes before it reloads.
            getSupportFragmentManager().executePendingTransactions();
            sendBroadcast(new Intent(Const.ACTION_DATA_UPDATED).putExtra("type", 9));
        }
        supportInvalidateOptionsMenu();
    }

    void setSubtitle() {
        if (BeldetecApplication.selectedStudentDetails != null)
            getSupportActionBar().setSubtitle(BeldetecApplication.selectedStudentDetails.student_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_new_note).setVisible(section == SECTION_ABSENCE_NOTES);
        menu.findItem(R.id.action_switch_student).setVisible(BeldetecApplication.profile2 != null);
        menu.findItem(R.id.action_add_prospect).setVisible(Const.EnableProspectModule);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.action_new_note:
                startActivity(new Intent(this, CreateAbsenseNoteActivity.class));
                return true;
            case R.id.action_add_student:
                startActivity(new Intent(this, AddStudentActivity.class).putExtra("extra", true));
                return true;
            case R.id.action_add_prospect:
                startActivity(new Intent(this, AddProspectActivity.class).putExtra("extra", true));
                return true;
            case R.id.action_switch_student:
                chooseStudent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the other stored students; the one tapped becomes the selected student.
     */
    void chooseStudent() {
        final ArrayList<BeldetecApplication.Studentdetails> others = new ArrayList<BeldetecApplication.Studentdetails>();
        if (BeldetecApplication.profile2 != null)
            others.add(BeldetecApplication.profile2);
        if (BeldetecApplication.profile3 != null)
            others.add(BeldetecApplication.profile3);
        String[] names = new String[others.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = others.get(i).student_name + " (" + others.get(i).school_name + ")";
        }
        new AlertDialog.Builder(this).setTitle(R.string.switch_student).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchStudent(others.get(which));
            }
        }).show();
    }

    /**
     * Selects the student, drops the cached files (the school's own ones only when the school
     * changes) and syncs everything for the new student.
     */
    void switchStudent(BeldetecApplication.Studentdetails student) {
        boolean sameSchool = student.school_id.equals(BeldetecApplication.selectedStudentDetails.school_id);
        PreferenceSettings.getInstance(getBaseContext()).setSELECTEDStudent(student.student_id + ":" + student.school_id);
        ((BeldetecApplication) getApplication()).loadStudent(getBaseContext());
        setSubtitle();
        try {
            UpdateStudentData.clearCache(getBaseContext(), sameSchool);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pd = ProgressDialog.show(this, "", "Please wait...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                UpdateStudentData data = new UpdateStudentData(getBaseContext());
                // The splash's part (status, school, notices, announcements, events, polls), then the rest.
                data.startUpdating(new UpdateStudentData.UpdatecompleteListner() {
                    @Override
                    public void onUpdateCompleted() {
                    }
                }, true);
                data.startUpdating(MainActivity.this, false);
            }
        }.start();
    }

    @Override
    public void onUpdateCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    // After a switch the open section is built again for the new student.
                    showSection(section, null);
                }
                // No "type": every list reloads from the tables.
                sendBroadcast(new Intent(Const.ACTION_DATA_UPDATED));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
