/*
 * Shows a contact decoded from a scanned address-book code and passes it to the system contacts
 * editor. The parsed result arrives as an intent extra. afterViews finishes when it is absent and
 * otherwise fills the fields through updateUI, and clickSave reads the text back from those views
 * into an insert intent.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.result.MideaAddressBookParsedResult;
import com.branoro.map.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_vcard_info)
public class VCardInfoActivity extends MdBaseActivity {

    private static final String TAG = "VCardActivity";

    @Extra("VCard")
    MideaAddressBookParsedResult vcardInfo;

    @ViewById(R.id.vcard_name)
    TextView nameView;

    @ViewById(R.id.mobile)
    TextView phoneView;

    @ViewById(R.id.phone)
    TextView workPhoneView;

    @ViewById(R.id.email)
    TextView emailView;

    @ViewById(R.id.organization)
    TextView orgView;

    @ViewById(R.id.job_position)
    TextView jobPositionView;

    @ViewById(R.id.save)
    View saveView;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.vcard));

        if (vcardInfo == null) {
            finish();
        } else {
            updateUI();
        }
    }

    /**
     * Shows only the first name and the first email.
     */
    private void updateUI() {
        String[] names = vcardInfo.getNames();
        String[] phoneNumbers = vcardInfo.getPhoneNumbers();
        String[] emails = vcardInfo.getEmails();
        String[] phoneType = vcardInfo.getPhoneTypes();

        if (names != null && names.length > 0) {
            nameView.setText(names[0]);
        }

        if (phoneNumbers != null) {
            // phoneType is indexed in parallel; a number without a type entry is not shown.
            for (int i = 0; i < phoneNumbers.length; i++) {
                String number = phoneNumbers[i];
                String type = phoneType != null && i < phoneType.length ? phoneType[i] : null;
                if ("WORK".equalsIgnoreCase(type)) {
                    workPhoneView.setText(number);
                } else if ("CELL".equalsIgnoreCase(type)) {
                    phoneView.setText(number);
                } else if ("HOME".equalsIgnoreCase(type)) {
                    phoneView.setText(number);
                }
            }

        }

        if (emails != null && emails.length > 0) {
            emailView.setText(emails[0]);
        }

        // Title and organization are set without a null check, unlike the arrays above.
        jobPositionView.setText(vcardInfo.getTitle());
        orgView.setText(vcardInfo.getOrg());
    }

    @Click(R.id.save)
    void clickSave() {
        // ACTION_INSERT with the contact directory type opens a pre-filled contact editor. Values
        // are taken from the views, so fields left unfilled are sent as empty strings. The CELL or
        // HOME number is sent as a mobile number, and the WORK number as a work-mobile number.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        // 姓名
        intent.putExtra("name", nameView.getText().toString().trim());
        // 手机
        intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        intent.putExtra("phone", phoneView.getText().toString().trim());
        // 工作
        intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);

        intent.putExtra("secondary_phone", workPhoneView.getText().toString().trim());
        // 邮箱
        intent.putExtra("email", emailView.getText().toString().trim());
        // 公司
        intent.putExtra("company", orgView.getText().toString().trim());
        startActivity(intent);
    }


}
