/*
 * Keeps two parallel lists, call names and their argument arrays, filled in the order reports
 * arrive, so index i of one matches index i of the other.
 */
package com.velrilio.adscope;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMAdapterReportListener;

import java.util.ArrayList;
import java.util.List;

/** Records the call* reports of an adapter, in order. */
class ReportRecorder implements WMAdapterReportListener {

    final List<String> calls = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();

    @Override
    public void onReport(String call, Object... callArgs) {
        calls.add(call);
        args.add(callArgs);
    }

    Object arg(String call) {
        // Gives the first argument of the first report with that name; a name never reported gives
        // index -1 and args.get throws IndexOutOfBoundsException.
        return args.get(calls.indexOf(call))[0];
    }

    /** The internal code that the load failure carries. */
    String loadFailCode() {
        // Assumes the first argument of callLoadFail is a WMAdapterError.
        return ((WMAdapterError) arg("callLoadFail")).getExtraErrorCode();
    }
}
