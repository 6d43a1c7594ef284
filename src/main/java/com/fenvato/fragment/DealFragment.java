/*
 * Base fragment whose deal() check always fails unless overridden.
 */
package com.fenvato.fragment;

public  class DealFragment extends BaseFragment {
    public boolean deal() {
        return false;
    }
}
