package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.auth.AuthManager;
import app.auth.MatchesApi;
import app.match.ui.MatchesAdapter;

/**
 * "View more" of a match group (Requests, Progress or Finished): every match of that group, a
 * page at a time from the server, the next page loaded when the list is scrolled to its end.
 */
public class MatchGroupDialog extends BaseDialog {
    private static final String GROUP_KEY = "group";
    private static final int PAGE_SIZE = 20;

    private MatchesAdapter adapter;
    private MatchesApi matchesApi;
    private int loadedCount;
    private boolean loading;
    private boolean lastPageLoaded;

    public static MatchGroupDialog newInstance(String group) {
        MatchGroupDialog dialog = new MatchGroupDialog();
        Bundle args = new Bundle();
        args.putString(GROUP_KEY, group);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        matchesApi = new MatchesApi(getActivity());
        adapter = new MatchesAdapter(getActivity(), getFragmentManager(), MatchesAdapter.ListMode.VIEW_MORE_MATCHES, new ArrayList());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
        return list;
    }

    private void loadNextPage() {
        if (loading || lastPageLoaded) {
            return;
        }
        loading = true;
        adapter.addLoadingSpinner();
        matchesApi.fetchMatchesFindBy(loadedCount, PAGE_SIZE, getArguments().getString(GROUP_KEY), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList matches = (ArrayList) response;
                loading = false;
                lastPageLoaded = matches == null || matches.size() < PAGE_SIZE;
                if (adapter == null) {
                    return;
                }
                adapter.removeLoadingSpinner();
                if (matches != null) {
                    loadedCount += matches.size();
                    adapter.appendMatches(matches);
                }
            }

            @Override
            public void onError(String errorMessage) {
                loading = false;
                if (adapter != null) {
                    adapter.removeLoadingSpinner();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.cancelRefreshTimer();
            adapter = null;
        }
        super.onDestroyView();
    }
}
