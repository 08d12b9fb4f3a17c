/*
 * Headless fragment that keeps an ad container alive across activity recreation by retaining its
 * instance and returning no view. The container is handed in with setInnerContainer and read back
 * with getInnerContainer. On detach the container is pulled out of its parent layout; on final
 * destroy it is destroyed and released.
 */
package com.ixridor.sdk.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.containers.BaseInnerContainer;

public class RetainFragment extends Fragment
{
    private BaseInnerContainer innerContainer;
    private String fragmentTag;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained fragment skips onDestroy during configuration changes, so the container is
        // only destroyed when the fragment is truly discarded.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(innerContainer != null)
            innerContainer.destroy();
        innerContainer = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if(innerContainer != null && innerContainer.getParent() != null)
            ((ViewGroup)innerContainer.getParent()).removeAllViews();
    }

    public BaseInnerContainer getInnerContainer()
    {
        return innerContainer;
    }

    public void setInnerContainer(BaseInnerContainer container)
    {
        this.innerContainer = container;
    }

    public String getFragmentTag()
    {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag)
    {
        this.fragmentTag = fragmentTag;
    }
}
