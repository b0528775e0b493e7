package com.sellevex.appyard.fragments;

import androidx.activity.OnBackPressedCallback;

import com.sellevex.appyard.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * System back on a drawer tab other than news posts BACK_TO_NEWS, and NewsActivityBase selects the
 * news tab.
 */
class BackToNewsCallback extends OnBackPressedCallback
{
    BackToNewsCallback()
    {
        super(true);
    }

    @Override
    public void handleOnBackPressed()
    {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPES.BACK_TO_NEWS));
    }
}
