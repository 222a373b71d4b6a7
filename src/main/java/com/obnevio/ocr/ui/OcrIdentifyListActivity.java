/*
 * Shows the images of one OCR run in a list and lets the user tick the ones to keep. The image
 * paths come from the intent and are handed to OcrManager, which loads and then recognises them.
 * The images it reports through onImageLoaded are added to the list, and each recognition result
 * from onRecognizeResult replaces its row. Tapping a failed image resets it to new and asks for it
 * again; tapping any other image flips its tick. Done hands the ticked images to the OCR flow and
 * closes the screen.
 */
package com.obnevio.ocr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ocr.OcrManager;
import app.ocr.OcrResultListener;

import com.obnevio.lightnote.R;
import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of images of an OCR run: each one is recognised in turn and shown with its text. A
 * failed image is tried again when tapped; the ones ticked go back to the OCR flow on "Done".
 */
public class OcrIdentifyListActivity extends AppCompatActivity implements OcrResultListener {

    /**
     * This is the list's data, in the order images are reported. The adapter reads it directly, so
     * each change is followed by notifyDataSetChanged.
     */
    private final List<OcrImage> images = new ArrayList<>();
    private OcrManager ocrManager;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_identify_list);
        adapter = new ImageAdapter();
        ListView list = findViewById(R.id.ocr_image_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            OcrImage image = images.get(position);
            // Type 2 means failed. It is set back to 0 so the row shows the recognising text while
            // the image is tried again.
            if (image.getType() == 2) {
                image.setType(0);
                adapter.notifyDataSetChanged();
                ocrManager.recognizeImage(image);
            } else {
                image.setSelected(!image.isSelected());
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.ocr_done).setOnClickListener(v -> returnSelected());

        ocrManager = new OcrManager(this);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("EXTRA_OCR_IMGS");
        // Without the extra nothing is loaded, and the list stays empty.
        if (paths != null) {
            for (String path : paths) {
                ocrManager.loadImage(path);
            }
            ocrManager.recognizeAll(paths);
        }
    }

    @Override
    protected void onDestroy() {
        ocrManager.release();
        super.onDestroy();
    }

    private void returnSelected() {
        ArrayList<OcrImage> selected = new ArrayList<>();
        for (OcrImage image : images) {
            if (image.isSelected()) {
                selected.add(image);
            }
        }
        // This is the OcrManager in app.tasks, not the per-screen one from app.ocr that is
        // imported above.
        app.tasks.OcrManager.getInstance().returnOcrImages(selected);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onImageLoaded(OcrImage image) {
        // Every loaded image starts ticked, so Done returns all of them unless the user unticks
        // some.
        image.setSelected(true);
        images.add(image);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecognizeResult(int status, String path, OcrImage result) {
        for (int i = 0; i < images.size(); i++) {
            // A result is matched to its row by path, and it keeps the tick the user gave that
            // row. Only the first matching row is replaced; a path not in the list changes no row.
            if (images.get(i).getImagePath().equals(path)) {
                result.setSelected(images.get(i).isSelected());
                images.set(i, result);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public OcrImage getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ocr_image, parent, false);
            OcrImage image = images.get(position);
            ImageView thumbnail = view.findViewById(R.id.ocr_thumbnail);
            thumbnail.setImageBitmap(image.getThumbnail());
            TextView text = view.findViewById(R.id.ocr_text);
            switch (image.getType()) {
                case 1:
                    text.setText(image.getText());
                    break;
                case 2:
                    text.setText(R.string.ocr_item_failed);
                    break;
                case 3:
                    text.setText(R.string.ocr_item_no_text);
                    break;
                // Type 0, and any code other than 1, 2 or 3, shows the recognising text.
                default:
                    text.setText(R.string.ocr_item_recognizing);
                    break;
            }
            CheckBox check = view.findViewById(R.id.ocr_selected);
            check.setChecked(image.isSelected());
            return view;
        }
    }
}
