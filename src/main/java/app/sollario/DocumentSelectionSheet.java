/*
 * Shows a bottom sheet listing seven document kinds and reports the one the user taps. The hosting
 * context must implement DocumentSelectionListener; onAttach stores it, and onDetach clears it.
 * DocumentAdapter holds ids 1 to 7 in display order and binds each one to a fixed label. Each
 * row's click handler passes that row's id to the listener and then dismisses the sheet.
 */
package app.sollario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.LayoutIds;
import res.ViewIds;

public final class DocumentSelectionSheet
  extends BottomSheetDialogFragment {

    public DocumentSelectionListener listener;
    public RecyclerView documentList;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without DocumentSelectionListener makes attaching fail with a RuntimeException.
        if (context instanceof DocumentSelectionListener) {
            this.listener = (DocumentSelectionListener)context;
        }
        else {
            throw new RuntimeException(
              context.toString() + " must implement DocumentSelectionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.sheetDocumentSelection, container, false);
    }

    @Override
    public void onViewCreated(
      View view,
      Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.documentList = view.findViewById(ViewIds.documentList);

        this.documentList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.documentList.setAdapter(new DocumentAdapter());
        // Tells RecyclerView that adapter content changes do not change the list's own size.
        this.documentList.setHasFixedSize(true);
    }

    public final class DocumentAdapter
      extends
      RecyclerView.Adapter {

        /**
         * The empty list is replaced in the constructor by a fixed-size list of ids 1 to 7, in
         * display order.
         */
        public List<Integer> ids = new ArrayList<>();

        public DocumentAdapter()
        {
            ids = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        }

        @Override
        public int getItemCount()
        {
            return ids.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
          ViewGroup parent,
          int viewType)
        {
            return new DocumentViewHolder(getLayoutInflater().inflate(LayoutIds.itemDocument, parent, false));
        }

        @Override
        public void onBindViewHolder(
          RecyclerView.ViewHolder holder,
          int position)
        {
            DocumentViewHolder viewHolder = (DocumentViewHolder) holder;
            String name = "";

            // Maps an id to its label. An id outside 1 to 7 would leave the label empty, but the
            // list holds only 1 to 7.
            switch (this.ids.get(position)) {
                case 1:
                    name = "PAN Card";
                    break;

                case 2:
                    name = "Passport Front";
                    break;

                case 3:
                    name = "Passport Back";
                    break;

                case 4:
                    name = "Driver Licence Front";
                    break;

                case 5:
                    name = "Driver Licence Back";
                    break;

                case 6:
                    name = "Voter ID Front";
                    break;

                case 7:
                    name = "Voter ID Back";
                    break;
            }

            viewHolder.label.setText(name);
        }

        public final class DocumentViewHolder
          extends RecyclerView.ViewHolder {

            public TextView label;

            public DocumentViewHolder(View itemView)
            {
                super(itemView);
                this.label = itemView.findViewById(ViewIds.documentLabel);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view)
                    {
                        // The row's current adapter position indexes ids, so position 3 reports id
                        // 4, "Driver Licence Front". The sheet dismisses only after the listener
                        // call.
                        final int index = getAdapterPosition();
                        final int id = ids.get(index);
                        listener.onDocumentSelected(id);
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * The host context implements this and receives the tapped id, from 1 to 7 as listed in
     * DocumentAdapter.
     */
    public interface DocumentSelectionListener {

        void onDocumentSelected(int documentId);
    }
}
