/*
 * Jetpack Compose views that render form fields: a file-upload button with the list of picked
 * files, a dropdown, an expand/collapse header, an image, a checkbox group and a radio group, each
 * with a preview. Apart from the dropdown's open flag, the views hold no state of their own. The
 * caller passes in the current values and gets the chosen or removed string back through a
 * callback, then recomposes with new values. The upload path runs from the system document picker,
 * through a persistable read grant, to onFileSelected with the URI string. The caller then feeds
 * those strings back as selectedFiles, and DisplaySelectedFile lists them with remove icons.
 */
package com.dalnotix.android.forms.views

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Arrangement.Start
import androidx.compose.foundation.layout.Arrangement.Top
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.DisplayHeaderText
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.FormHeaderType
import com.dalnotix.android.forms.utils.toDp
import com.dalnotix.android.home.DividerLine

/**
 * Fallback size for both the height and the width in ImageDisplayView, used whenever toDp gives
 * null.
 */
private val IMAGE_SIZE = 200.dp

/**
 * Draws one row per string with a close icon, and a divider only between rows. A null list and an
 * empty list both draw nothing. The strings are shown as given, so for picked files they are the
 * URI strings.
 */
@Composable
fun DisplaySelectedFile(
    selectedFiles: List<String>?,
    onFileRemoved: (String) -> Unit,
) {
    selectedFiles?.let {
        // For an empty list this is -1, but forEachIndexed then runs zero times, so it is never
        // compared.
        val filesLastIndex = it.size - 1
            it.forEachIndexed { index, file ->
                Column(
                    verticalArrangement = Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        horizontalArrangement = Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the text take all width left over, which keeps the close
                        // icon pinned at the row's end even for long names.
                        Text(
                            text = file,
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .weight(1f),
                            color = Color.Gray,
                            fontSize = 14.sp,
                        )
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = null,
                            modifier = Modifier.clickable {
                                // Passes back the row's own string rather than its index, so the
                                // caller removes by value.
                                onFileRemoved(file)
                            },
                            tint = colorResource(R.color.reject_text_red),
                        )
                    }

                    // With three files, filesLastIndex is 2, so dividers follow rows 0 and 1 and
                    // none follows row 2.
                    if (index < filesLastIndex) {
                        DividerLine()
                    }
                }
            }
    }
}

@Preview
@Composable
fun DisplayTextPreview() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp)
    ) {
        DisplayHeaderText(
            modifier = Modifier,
            title = "Form Header",
            headerType = FormHeaderType.LARGE.type,
            subHeaderText = "SubTitle"
        )
        DisplayHeaderText(
            modifier = Modifier.padding(top = 8.dp),
            title = "Form sub header",
            headerType = FormHeaderType.DEFAULT.type,
            subHeaderText = ""
        )
        DisplayShortEditText(
            modifier = Modifier.padding(top = 32.dp),
            title = "Short Text",
            textValue = "",
            onValueChange = { }
        )
        DisplayLongEditText(
            modifier = Modifier.padding(top = 32.dp),
            title = "Long Text",
            textValue = "",
            onValueChange = { }
        )
    }
}

/**
 * Shows a bordered field with the selected item, or the localized select hint when selectedItem is
 * null, and opens a menu of items when the field is tapped. selectedItem is not checked against
 * items, so any string passed in is shown.
 */
@Composable
fun DropdownMenuView(
    modifier: Modifier = Modifier,
    title: String,
    items: List<String>,
    selectedItem: String?,
    onItemSelected: (String) -> Unit
) {
    // remember keeps the open flag across recompositions only; a configuration change resets it to
    // closed.
    var expanded by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        FormOptionsTitleUi(title)

        // The whole bordered box is the tap target; tapping only opens the menu and does not
        // toggle it.
        Box(
            modifier = Modifier
                .background(Color.White)
                .border(1.dp, Color.Gray, MaterialTheme.shapes.small)
                .clickable { expanded = true }
        ) {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = selectedItem ?: stringResource(R.string.select),
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp
                )
                // The icon is fixed and does not change with the expanded state.
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "back",
                    modifier = Modifier,
                    tint = colorResource(R.color.neutral_900)
                )
            }
        }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each click reports the item first and then closes the menu, so picking the item that
            // is already selected still fires the callback.
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item) },
                    onClick = {
                        onItemSelected(item)
                        expanded = false
                    }
                )
            }
        }
    }
}

@Preview
@Composable
fun DropdownMenuWithHintPreview() {
    DropdownMenuView(
        title = "Dropdown",
        items = listOf("Option 1", "Option 2", "Option 3", "Option 4"),
        selectedItem = null,
        onItemSelected = { }
    )
}

/**
 * A full-width header button that only reports the requested state. The caller owns isExpanded and
 * decides what to show below. For example, with isExpanded false a click calls
 * onCollapseClicked(true), and the arrow points up only once the caller passes true back.
 */
@Composable
fun ExpandCollapseView(
    modifier: Modifier,
    onCollapseClicked: (Boolean) -> Unit,
    isExpanded: Boolean,
    title: String
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Button(
            onClick = { onCollapseClicked(!isExpanded) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.neutral_300)
            ),
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colorResource(R.color.neutral_900)
            )
            Icon(
                imageVector = if (isExpanded) {
                    Icons.Filled.KeyboardArrowUp
                } else {
                    Icons.Filled.KeyboardArrowDown
                },
                contentDescription = null
            )
        }
    }
}

@Preview
@Composable
fun ExpandCollapseViewPreview() {
    Column {
        ExpandCollapseView(
            modifier = Modifier,
            onCollapseClicked = { },
            isExpanded = false,
            title = "Expandable Section"
        )
    }
}

/**
 * Title, upload button and picked-file list. The picker result reaches the caller only through
 * onFileSelected, and removal only through onFileRemoved.
 */
@Composable
fun FileUploadOptionView(
    modifier: Modifier = Modifier,
    title: String,
    buttonText: String,
    selectedFiles: List<String>?,
    onFileSelected: (String) -> Unit,
    onFileRemoved: (String) -> Unit,
) {
    val context = LocalContext.current

    // OpenDocument hands back a content URI, or null when the user cancels, in which case the let
    // block is skipped and nothing happens.
    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            try {
                // Taking a persistable grant keeps the URI usable after the app restarts. If the
                // provider did not offer a persistable read grant, this throws
                // SecurityException. The catch then shows a toast, and onFileSelected is never
                // called, so a file that was picked but not granted is never added.
                context.contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                // The value passed up is the URI's string form, not a filesystem path.
                val filePath = it.toString()
                onFileSelected(filePath)
            } catch (e: Exception) {
                // Any exception thrown in the try, including one thrown by onFileSelected itself,
                // ends here with the shared error toast.
                Toast.makeText(context, R.string.common_error_message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(modifier = modifier) {
        FormOptionsTitleUi(title)

        Button(
            onClick = {
                pickFile.launch(arrayOf("*/*"))
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.action_800)
            ),
        ) {
            Icon(
                painter = painterResource(R.drawable.outline_file_upload),
                contentDescription = "",
                modifier = Modifier.padding(end = 16.dp),
                tint = colorResource(R.color.white)
            )
            Text(text = buttonText, color = colorResource(R.color.white))
        }

        DisplaySelectedFile(
            selectedFiles = selectedFiles,
            onFileRemoved = onFileRemoved,
        )
    }
}

@Preview
@Composable
fun FileUploadOptionViewPreview() {
    Column {
        FileUploadOptionView(
            modifier = Modifier,
            title = "Upload a File",
            buttonText = "Browse File",
            selectedFiles = null,
            onFileSelected = { },
            onFileRemoved = { }
        )
    }
}

/**
 * height and width arrive as strings and go through toDp with the current context. The resulting
 * number is used directly as a dp count. For example, if toDp returns 150 the height is 150.dp,
 * and if it returns null the height is 200.dp.
 */
@Composable
fun ImageDisplayView(
    modifier: Modifier,
    src: String?,
    height: String?,
    width: String?,
) {
    val context = LocalContext.current

    val imageHeightPx = height.toDp(context)
    val imageHeightDp = when (imageHeightPx != null) {
        true -> imageHeightPx.dp
        false -> IMAGE_SIZE
    }

    val imageWidthPx = width.toDp(context)
    val imageWidthDp = when (imageWidthPx != null) {
        true -> imageWidthPx.dp
        false -> IMAGE_SIZE
    }

    // A null or empty src uses the local placeholder drawable; any other string is handed to Coil,
    // which loads it asynchronously through rememberAsyncImagePainter.
    val image = when (src.isNullOrEmpty()) {
        true -> painterResource(R.drawable.placeholder_rectangle)
        false -> rememberAsyncImagePainter(src)
    }
    Image(
        painter = image,
        contentDescription = null,
        modifier = modifier
            .fillMaxWidth()
            .height(imageHeightDp)
            .width(imageWidthDp),
        contentScale = ContentScale.Crop
    )
}

@Preview
@Composable
fun ImageDisplayViewPreview() {
    // All-null arguments take both fallbacks: the placeholder drawable at 200.dp.
    ImageDisplayView(Modifier, null, null, null)
}

/**
 * A checkbox list whose checked state comes entirely from selectedOptions. Tapping the row and
 * tapping the box both call onOptionSelected with the option, and the caller decides whether that
 * adds or removes it.
 */
@Composable
fun MultipleChoiceQuestion(
    modifier: Modifier = Modifier,
    title: String,
    options: List<String>,
    selectedOptions: List<String>,
    onOptionSelected: (String) -> Unit
) {
    Column(modifier = modifier) {
        FormOptionsTitleUi(title)

        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
                    .clickable { onOptionSelected(option) }
            ) {
                // Membership is by string equality, so if options holds the same string twice,
                // both rows check and uncheck together.
                val selected = selectedOptions.contains(option)

                Checkbox(
                    checked = selected,
                    onCheckedChange = { onOptionSelected(option) },
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .align(Alignment.CenterVertically),
                    colors = CheckboxDefaults.colors(
                        checkedColor = colorResource(R.color.action_800)
                    ),
                )
                Text(text = option, modifier = Modifier.align(Alignment.CenterVertically))
            }
        }
    }
}

@Preview
@Composable
fun MultipleChoiceQuestionPreview() {
    // Shows Option 1 and Option 2 checked, since both appear in selectedOptions.
    MultipleChoiceQuestion(
        modifier = Modifier,
        title = "Select one or more options:",
        options = listOf("Option 1", "Option 2", "Option 3", "Option 4"),
        selectedOptions = listOf("Option 1", "Option 2"),
        onOptionSelected = { }
    )
}

/**
 * A single-choice list where an option is selected only when it equals selectedOption; null
 * selects none. The row and the radio button both report the same option, so tapping the already
 * selected one still calls onOptionSelected.
 */
@Composable
fun RadioButtonGroup(
    modifier: Modifier = Modifier,
    title: String,
    options: List<String>,
    selectedOption: String?,
    onOptionSelected: (String) -> Unit
) {
    Column(modifier = modifier) {
        FormOptionsTitleUi(title)

        options.forEach { option ->
            val isSelected = option == selectedOption
            // selectable gives the whole row the selected-state semantics and click handling, so
            // taps on the label count as well.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onOptionSelected(option) }
                    )
            ) {
                RadioButton(
                    selected = isSelected,
                    onClick = { onOptionSelected(option) },
                    modifier = Modifier.align(Alignment.CenterVertically),
                    colors = RadioButtonDefaults.colors(
                        selectedColor = colorResource(R.color.action_800)
                    )
                )
                // Fixed gap between the radio button and its label.
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = option, modifier = Modifier.align(Alignment.CenterVertically))
            }
        }
    }
}

@Preview
@Composable
fun RadioButtonGroupPreview() {
    RadioButtonGroup(
        modifier = Modifier,
        title = "Select an Option:",
        options = listOf("Option 1", "Option 2", "Option 3", "Option 4"),
        selectedOption = "Option 1",
        onOptionSelected = { }
    )
}
