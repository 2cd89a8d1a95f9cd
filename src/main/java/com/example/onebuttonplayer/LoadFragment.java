/*
 * Shows the shows saved in ShowManager in a RecyclerView: a tap makes a show current, calls
 * stopShow on the PlayFragment and switches to the Play tab, and a long press asks before
 * deleting. The list is read again from ShowManager in onResume and after each deletion, so shows
 * saved on the Configure tab appear when the user returns here.
 */
package com.example.onebuttonplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LoadFragment extends Fragment {
    private ShowManager showManager;
    private RecyclerView recyclerView;
    private ShowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load, container, false);

        // The cast requires the host to be MainActivity; showManager is used below without a null
        // check, so this path assumes an attached activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            showManager = activity.getShowManager();
        }

        recyclerView = view.findViewById(R.id.showsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ShowAdapter(showManager.getShows());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the list of shows
        if (adapter != null) {
            // onResume runs again each time the fragment returns to the resumed state, so a show
            // saved or deleted elsewhere is reflected here. The adapter gets the list ShowManager
            // returns now, and every row is rebound.
            adapter.setShows(showManager.getShows());
        }
    }

    /**
     * The current show is set before stopShow is called, so anything stopShow reads from
     * ShowManager already sees the newly loaded show.
     */
    private void loadShow(Show show) {
        Log.i("LoadFragment", "Loading show: " + show.getName());

        showManager.setCurrentShow(show);
        Toast.makeText(getContext(), "Loaded show: " + show.getName(), Toast.LENGTH_SHORT).show();

        // Reset the play fragment to switch shows and go to the play tab
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            Log.i("LoadFragment", "Activity found, getting PlayFragment");
            PlayFragment playFragment = activity.getCurrentPlayFragment();
            if (playFragment != null) {
                Log.i("LoadFragment", "PlayFragment found, calling stopShow()");
                playFragment.stopShow();
            } else {
                Log.w("LoadFragment", "PlayFragment is null!");
            }
            Log.i("LoadFragment", "Switching to play tab");
            // Page 0 is "Play", the first entry of MainActivity's tab titles.
            activity.getViewPager().setCurrentItem(0);
        } else {
            Log.w("LoadFragment", "Activity is null!");
        }
    }

    private void showDeleteConfirmation(Show show, int position) {
        new AlertDialog.Builder(getContext())
            .setTitle("Delete Show")
            .setMessage("Are you sure you want to delete \"" + show.getName() + "\"?")
            .setPositiveButton("Delete", (dialog, which) -> {
                // Deletion goes by show id, and the whole list is then fetched again from
                // ShowManager rather than only the affected row being removed.
                showManager.deleteShow(show.getId());
                adapter.setShows(showManager.getShows());
                Toast.makeText(getContext(), "Show deleted", Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Holds only a reference to the list it was given; setShows swaps that reference, and clicks
     * index into whichever list is current.
     */
    private class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.ShowViewHolder> {
        private List<Show> shows;

        public ShowAdapter(List<Show> shows) {
            this.shows = shows;
        }

        @Override
        public ShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_show, parent, false);
            return new ShowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShowViewHolder holder, int position) {
            Show show = shows.get(position);
            holder.bind(show);
        }

        @Override
        public int getItemCount() {
            return shows.size();
        }

        public void setShows(List<Show> shows) {
            this.shows = shows;
            // notifyDataSetChanged rebinds every row, since no finer-grained change is computed.
            notifyDataSetChanged();
        }

        class ShowViewHolder extends RecyclerView.ViewHolder {
            private TextView showName;
            private TextView eventCount;
            private TextView createdDate;

            public ShowViewHolder(View itemView) {
                super(itemView);
                showName = itemView.findViewById(R.id.showName);
                eventCount = itemView.findViewById(R.id.eventCount);
                createdDate = itemView.findViewById(R.id.createdDate);

                itemView.setOnClickListener(v -> {
                    // getAdapterPosition returns NO_POSITION while a layout update is pending or
                    // the row has been removed; such clicks are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Show show = shows.get(position);
                        loadShow(show);
                    }
                });

                itemView.setOnLongClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Show show = shows.get(position);
                        showDeleteConfirmation(show, position);
                        // Returning true consumes the long press, so the tap listener does not
                        // also load the show.
                        return true;
                    }
                    return false;
                });
            }

            public void bind(Show show) {
                showName.setText(show.getName());
                eventCount.setText("Events: " + show.getEvents().size());
                createdDate.setText("Created: " + show.getCreated());
            }
        }
    }
}
