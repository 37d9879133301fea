/*
 * Extends GoDetailAdapter with the return flight as the shown leg, and keeps its own copies of the
 * context, the policy list and both flights for the click handler. getView lets the parent build
 * and bind the row, then swaps the tag-area listener for one that opens the round-trip refund
 * dialog.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weldelia.app.R;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.widget.base.BaseAlertDialogProtocolRound;

import java.util.List;

/**
 * Lists the booking policies of the return flight of a round trip. The rows are those of
 * GoDetailAdapter; tapping a row's tag area opens the refund rules of both legs: the outbound
 * flight and policy already chosen, and the return flight with this row's policy.
 */
public class ToDetailAdapter extends GoDetailAdapter {
	private Context context;
	private List<Policy> policys;
	private Flight goflight;
	private Flight toflight;
	private Policy policygo;

	public ToDetailAdapter(Context context, List<Policy> policys, Flight goflight, Flight toflight,
			Policy policygo, String date) {
		// The parent receives toflight, so the rows show the return flight with its policies.
		super(context, policys, toflight, date);
		this.context = context;
		this.policys = policys;
		this.goflight = goflight;
		this.toflight = toflight;
		this.policygo = policygo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Replaces the one-leg dialog that GoDetailAdapter sets on every bind.
		view.findViewById(R.id.rl_policytag).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per bind; a recycled row gets a new listener with its new
				// position the next time it is bound.
				new BaseAlertDialogProtocolRound(context, goflight, policygo, toflight, policys.get(position)).show();
			}
		});
		return view;
	}
}
