package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.RequestDownloadAPI;
import vn.velvatec.member.views.ZoomableImageView;

/**
 * Downloads the PDF named by a LegalDocumentUrl argument to a local file and shows it one page at
 * a time, with previous and next buttons.
 */
public class ViewDocumentFragment extends BaseFragment implements View.OnClickListener {

  /** CONSTANTS */
  public static final String LEGAL_DOCUMENT = "legal_document";
  public static final String CUSTOMERS_DISBURSEMENT_CONTRACT = "customers_disbursement_contract";
  private static final String DOCUMENT = "vn.velvatec.member.fragments.args.DOCUMENT";
  private static final String DOCUMENT_TYPE_ARGUMENT = "vn.velvatec.member.fragments.args.DOCUMENT_TYPE_ARGUMENT";
  private static final String DOCUMENT_NAME_ARGUMENT = "vn.velvatec.member.fragments.args.DOCUMENT_TYPE_ARGUMENT";
  private static final String TAG = "ViewDocumentFragment";
  private static final String DOCUMENT_URI_ARGUMENT = "vn.velvatec.member.fragments.args.DOCUMENT_URI_ARGUMENT";
  private static final String DOCUMENT_CHECK_SUM_ARGUMENT = "vn.velvatec.member.fragments.args.DOCUMENT_CHECK_SUM_ARGUMENT";
  private static final String CURRENT_PAGE_INDEX_KEY = "vn.velvatec.member.fragments.state.CURRENT_PAGE_INDEX_KEY";

  /** ATTRIBUTES */
  private final int currentPageNumber = 0;
  private PdfRenderer pdfRenderer;
  private PdfRenderer.Page currentPage;
  private Uri uri;
  private ZoomableImageView pdfPageView;
  private Button previousButton, nextButton;
  private LegalDocumentUrl legalDocumentUrl;
  private String filePath;
  private Button btnOK;

  private String url;
  private String name;

  /** Type of a document. */
  private String type = LEGAL_DOCUMENT;
  private static final int INITIAL_PAGE_INDEX = 0;
  private String md5Checksum;

  public ViewDocumentFragment() {
    // required empty constructor
  }

  /**
   * onStart reads the document back from the DOCUMENT key.
   */
  public static ViewDocumentFragment newInstance(LegalDocumentUrl document) {
    ViewDocumentFragment fragment = new ViewDocumentFragment();
    Bundle args = new Bundle();
    args.putSerializable(DOCUMENT, document);
    fragment.setArguments(args);
    return  fragment;
  }

  @Override
  protected void initViews() {
    pdfPageView = findViewById(R.id.img_page_view);
    previousButton = findViewById(R.id.previous);
    nextButton = findViewById(R.id.next);
    btnOK = findViewById(R.id.btn_ok);

    previousButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    btnOK.setOnClickListener(this);
  }

  /**
   * Sets up a [PdfRenderer] and related resources.
   */
  private void openRenderer(Context context, Uri uri) throws IOException {
    if (context == null) return;

    // Opens page 0 so that showPage always has a page to close first; PdfRenderer allows only one
    // open page at a time.
    ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
    if (fileDescriptor != null) {
      pdfRenderer = new PdfRenderer(fileDescriptor);

      // Start page rendering.
      currentPage = pdfRenderer.openPage(0);
    } else {
      showError(getString(R.string.error_something_went_wrong));
    }
  }

  /**
   * Closes the [PdfRenderer] and related resources.
   *
   * @throws IOException When the PDF file cannot be closed.
   */
  private void closeRenderer() throws IOException {
    if (null != currentPage) {
      currentPage.close();
      currentPage = null;
    }
    if (null != pdfRenderer) {
      pdfRenderer.close();
      pdfRenderer = null;
    }
  }

  /**
   * Renders and shows the page at the specified index.
   *
   * @param index The page index.
   */
  private void showPage(int index) {
    // Out-of-range indexes are ignored, so previous on page 0 or next on the last page does
    // nothing. pdfRenderer must already be open.
    if (index < 0 || index >= pdfRenderer.getPageCount()) {
      return;
    }
    // Close the current page before opening another one.
    currentPage.close();

    // Use [openPage] to open a specific page in PDF.
    currentPage = pdfRenderer.openPage(index);

    // Important: the destination bitmap must be ARGB (not RGB).
    Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 4, currentPage.getHeight() * 4, Bitmap.Config.ARGB_8888);

    // Here, we render the page onto the [Bitmap].
    // To render a portion of the page, use the second and third parameter. Pass nulls to get
    // the default result.
    // Pass either [RENDER_MODE_FOR_DISPLAY] or [RENDER_MODE_FOR_PRINT] for the last parameter.
    currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

    pdfPageView.setImageBitmap(bitmap);

    int totalPageCount = pdfRenderer.getPageCount();

    // Update the controls state.
    previousButton.setEnabled(index != 0);
    // With 3 pages, index 2 disables next.
    nextButton.setEnabled((index + 1) < totalPageCount);
  }

  private void openFile(Uri uri) {
    if (uri != null) {
      try {
        openRenderer(activity, uri);
        showPage(INITIAL_PAGE_INDEX);
      } catch (IOException e) {
        showError(getString(R.string.error_something_went_wrong));
        e.printStackTrace();
      }
    } else {
      showError(getString(R.string.error_something_went_wrong));
    }
  }

  /**
   * filePath must be set by onStart first. A disbursement contract is always downloaded again; any
   * other type reuses the local file only when it exists and its checksum is recorded.
   */
  public void processDocument() {
    File file = new File(filePath);
    switch (type) {
      case CUSTOMERS_DISBURSEMENT_CONTRACT:
        // Disbursement contract needs to be loaded by the newest version.
        // So we will remove all old version and download the new one.
        if (file.exists()) {
          file.delete();
        }
        downloadFile();
        break;
      default:
        if (file.exists()) {
          // The checksum is recorded by onCompleted after each finished download.
          if (PreferenceService.getInstance(getContext()).isMd5CheckSumDocumentExist(md5Checksum)) {
            uri = Uri.fromFile(new File(filePath));
            openFile(uri);
          } else {
            downloadFile();
          }
        } else {
          downloadFile();
        }
    }
  }

  private void downloadFile() {
    // Without a download URL nothing is fetched and no error is shown.
    if (url == null) return;
    RequestDownloadAPI request = new RequestDownloadAPI(getContext(), new RequestDownloadAPI.RequestDownloadAPIListener() {
      @Override
      public void onProgress(int progress) {
        String text = progress + "%";
        MOVIMemberApp.getInstance().showProgressDialog(text);
      }

      @Override
      public void onCompleted(String url) {
        MOVIMemberApp.getInstance().hideProgressDialog();
        // Recording the checksum before opening lets the next visit skip the download.
        PreferenceService.getInstance(getContext()).setKeyMd5CheckSumDocument(md5Checksum);
        uri = Uri.fromFile(new File(filePath));
        // The file is opened from filePath, not from the url passed to this callback.
        openFile(uri);
      }

      @Override
      public void onError(String message) {
        showError(message);
      }
    });

    request.execute(url, name);
  }

  @Override
  public void onClick(View view) {
    if (view == pdfPageView) {
      // Taps on the page itself do nothing.
    } else if (view == previousButton) {
      // Move to the previous page
      showPage(currentPage.getIndex() - 1);
    } else if (view == nextButton) {
      // Move to the next page
      showPage(currentPage.getIndex() + 1);
    } else if (view == btnOK) {
      Activity activity = getActivity();
      if (activity != null) {
        // OK removes the local copy, then reports RESULT_OK and leaves the screen.
        if (filePath != null) {
          File file = new File(filePath);
          if (file.exists()) {
            file.delete();
          }
        }

        activity.setResult(Activity.RESULT_OK);
        activity.onBackPressed();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Without arguments nothing is loaded and the OK button stays as the layout sets it.
    if (getArguments() == null) return;

    legalDocumentUrl = (LegalDocumentUrl) getArguments().getSerializable(DOCUMENT);
    if (legalDocumentUrl != null) {
      name = legalDocumentUrl.getDocumentName();
      url = legalDocumentUrl.getDownloadUrl();
      md5Checksum = legalDocumentUrl.getMd5Checksum();
      if (legalDocumentUrl.getType() != null) {
        type = legalDocumentUrl.getType();
      }
      File baseDir;
      // Above API 29 the app-specific Downloads folder is used; 29 and below use the external
      // storage root.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        baseDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      } else {
        baseDir = Environment.getExternalStorageDirectory();
      }
      String path = baseDir.getAbsolutePath() + File.separator + name;
      // The name comes from the document data; a name such as "../x" that resolves outside baseDir
      // is rejected. filePath then stays null and nothing is downloaded.
      if (!isInsideDirectory(baseDir, new File(path))) {
        showError(getString(R.string.error_something_went_wrong));
        return;
      }
      filePath = path;
    }

    switch (type) {
      case ViewDocumentFragment.CUSTOMERS_DISBURSEMENT_CONTRACT:
      	// OK button is only necessary for disbursement contract.
        btnOK.setVisibility(View.VISIBLE);
        break;
      default:
    }

    processDocument();
  }

  private static boolean isInsideDirectory(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      // The trailing separator keeps a sibling such as "/dl2/a.pdf" from passing as inside "/dl".
      return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      // A path that cannot be resolved counts as outside.
      return false;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    try {
      // processDocument runs again in the next onStart, so the renderer closed here is reopened
      // there.
      closeRenderer();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Disbursement contract is only for preview. So after this fragment stops, we need to
    // remove the file.
    if (type.equalsIgnoreCase(CUSTOMERS_DISBURSEMENT_CONTRACT)) {
      if (filePath != null) {
        File file = new File(filePath);
        if (file.exists()) {
          file.delete();
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  protected int getContentView() {
    return R.layout.layout_pdf_viewer;
  }
}
