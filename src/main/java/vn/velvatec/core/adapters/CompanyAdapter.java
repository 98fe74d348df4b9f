/*
 * Shows Company items as rows of name and address, with load-more turned off, and reports row taps
 * to the listener inherited from ArrayRecyclerAdapter.
 */
package vn.velvatec.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.R;
import vn.velvatec.core.models.b2b.Company;

public class CompanyAdapter extends ArrayRecyclerAdapter<Company, CompanyAdapter.ViewHolder> {

	public CompanyAdapter(Context context, List<Company> data) {
		super(context, data);
		// Disabling load-more drops the footer row and sets the loading flag, so the scroll
		// listener never requests more pages.
		setLoadMoreEnable(false);
	}

	@Override
	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = getInflater().inflate(R.layout.item_company, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(ViewHolder holder, int position) {
		final Company company = getItem(position);
		holder.tvCompanyName.setText(company.getCompanyName());
		// A null or empty address hides its line; both branches set visibility because a recycled
		// holder keeps its last state.
		if (TextUtils.isEmpty(company.getAddress())) {
			holder.tvCompanyAddress.setVisibility(View.GONE);
		} else {
			holder.tvCompanyAddress.setVisibility(View.VISIBLE);
			holder.tvCompanyAddress.setText(company.getAddress());
		}

		// The click handler captures this row's company at bind time and does nothing while no
		// listener is set.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClicked(company);
			}
		});
	}

	public class ViewHolder extends CoreViewHolder {

		private TextView tvCompanyName;
		private TextView tvCompanyAddress;

		public ViewHolder(View itemView) {
			super(itemView);
			tvCompanyName = findViewById(R.id.tv_company_name);
			tvCompanyAddress = findViewById(R.id.tv_company_address);
		}
	}
}
