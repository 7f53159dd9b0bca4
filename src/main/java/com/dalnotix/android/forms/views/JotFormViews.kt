/*
 * Compose views that render a list of FormWithAnswers in two modes. DisplayJotForm draws an
 * editable input for each visible question and reports every change by handing a newly built
 * answer list to addAnswer. DisplaySubmittedJotForm draws a read-only summary of the non-empty
 * answers beneath a submission date. Both walk the list in order and choose a view by comparing
 * question.type against FormElement type values. QuestionAnswerView, SingleAnswerView and
 * MultiAnswersView lay out the read-only answers, FullNameView and its parts build the two-field
 * name input, and FormElementsBody wraps each editable element in a square, elevated card.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.DisplayFormTextView
import com.dalnotix.android.forms.DisplayHeaderText
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormHeaderType
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.showBackGroundColorsElements
import com.dalnotix.android.forms.api.getSingleAnswerableElements
import com.dalnotix.android.forms.api.FullNameData
import com.dalnotix.android.forms.utils.addAddressAnswer
import com.dalnotix.android.forms.utils.addAnswer
import com.dalnotix.android.forms.utils.addFullNameAnswer
import com.dalnotix.android.forms.utils.addMultipleAnswer
import com.dalnotix.android.forms.utils.addPhoneNumberAnswer
import com.dalnotix.android.forms.utils.addSelectedFilesAnswer
import com.dalnotix.android.forms.utils.getAddressData
import com.dalnotix.android.forms.utils.getAddressToDisplay
import com.dalnotix.android.forms.utils.getAddressValue
import com.dalnotix.android.forms.utils.getAnswerValue
import com.dalnotix.android.forms.utils.getDateDisplayValue
import com.dalnotix.android.forms.utils.getFormattedDate
import com.dalnotix.android.forms.utils.getFullNameAnswerValue
import com.dalnotix.android.forms.utils.getFullNameData
import com.dalnotix.android.forms.utils.getMultipleAnswerValue
import com.dalnotix.android.forms.utils.getMultipleAnswers
import com.dalnotix.android.forms.utils.getNumberToDisplay
import com.dalnotix.android.forms.utils.getOptionsList
import com.dalnotix.android.forms.utils.getPhoneData
import com.dalnotix.android.forms.utils.getPhoneValue
import com.dalnotix.android.forms.utils.getScaleAnswer
import com.dalnotix.android.forms.utils.hasAnyNonNullValue
import com.dalnotix.android.forms.utils.showQuestion
import theme.Dimensions

/**
 * Shows each string as its own highlighted block, in list order. An empty list emits nothing, and
 * DisplaySubmittedJotForm already skips empty lists before it calls this.
 */
@Composable
fun MultiAnswersView(answers: List<String>) {
    for (item in answers) {
        SingleAnswerView(item, true)
    }
}

/**
 * Read-only question block: the question text in neutral_600 sits above whatever content emits.
 * Both have 16dp start, end and bottom padding, with 16dp between the title and the content.
 */
@Composable
fun QuestionAnswerView(
    questionText: String,
    content: @Composable () -> Unit
) {
    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
        Text(
            text = questionText,
            modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
            color = colorResource(R.color.neutral_600),
            fontSize = 16.sp,
            style = MaterialTheme.typography.titleMedium
        )
        content()
    }
}

/**
 * One answer line. Padding is applied before the background, so the 8dp bottom gap stays outside
 * the coloured area. With showBackgroundColor the text sits on action_50 with 8dp inner padding;
 * otherwise it sits on transparent with no inner padding.
 */
@Composable
fun SingleAnswerView(answer: String, showBackgroundColor: Boolean = false) {
    Box(
        modifier = Modifier
            .padding(bottom = 8.dp)
            .background(
                if (showBackgroundColor) colorResource(R.color.action_50)
                else colorResource(R.color.transparent)
            )
    ) {
        Text(
            text = answer,
            modifier = Modifier.padding(if (showBackgroundColor) 8.dp else 0.dp),
            fontSize = 16.sp,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Emits the first-name and last-name fields as two siblings with no container of their own, so the
 * caller's layout decides how they are arranged: in a Column they stack, and in a Row they sit
 * side by side. Both fields get the same modifier.
 */
@Composable
fun NameViews(
    firstName: String,
    lastName: String,
    onFirstNameChange: (String) -> Unit,
    onLastNameChange: (String) -> Unit,
    firstNameLabel: String,
    lastNameLabel: String,
    modifier: Modifier
){
    FullNameTextElement(
        firstName,
        onFirstNameChange,
        firstNameLabel,
        modifier
    )

    FullNameTextElement(
        lastName,
        onLastNameChange,
        lastNameLabel,
        modifier
    )
}

/**
 * Single name input that holds no state of its own. The text shown is always `name`, and typing
 * only reaches the caller through onNameChange, which must feed the new value back in for the
 * field to change. The caller's modifier comes first, followed by 8dp top and end padding, a white
 * fill and a gray border in the theme's medium shape.
 */
@Composable
fun FullNameTextElement(name: String, onNameChange: (String) -> Unit,
                        nameLabel: String, modifier: Modifier) {
    TextField(
        value = name,
        onValueChange = {
            onNameChange(it)
        },
        modifier = modifier
            .padding(top = 8.dp, end = 8.dp)
            .background(Color.White)
            .border(1.dp, Color.Gray, MaterialTheme.shapes.medium),
        label = {Text(text = nameLabel)},
        colors = gettextFieldColors()
    )
}

/**
 * Preview of FullNameView with placeholder strings and no-op callbacks, so typing into the
 * previewed fields leaves their text unchanged.
 */
@Composable
@Preview
fun FullNameUIPreview(){
    Column {
        FullNameView(
            Modifier,
            "Full Name",
            "First Name",
            "Last Name",
            {},
            {},
            "First Name",
            "Last Name"
        )
    }
}

/**
 * Titled two-field name input. Screen size comes from Dimensions.isLargeScreen. On a compact
 * screen each field gets fillMaxWidth and spans the column; on a large screen the fields share a
 * Row with a bare Modifier and size themselves.
 */
@Composable
fun FullNameView(
    modifier: Modifier = Modifier,
    title: String,
    firstName: String,
    lastName: String,
    onFirstNameChange: (String) -> Unit,
    onLastNameChange: (String) -> Unit,
    firstNameLabel: String,
    lastNameLabel: String
) {
    val isCompact = !Dimensions.isLargeScreen
    Column(modifier = modifier) {
        FormOptionsTitleUi(title)
        // Stack the name fields on compact screens, otherwise lay them out in a row
        if (isCompact) {
            NameViews(
                firstName,
                lastName,
                onFirstNameChange,
                onLastNameChange,
                firstNameLabel,
                lastNameLabel,
                Modifier.fillMaxWidth()
            )
        } else {
            // The bare Modifier matters here: a fillMaxWidth on the first field inside a Row would
            // take all the remaining width and leave none for the second field.
            Row {
                NameViews(
                    firstName,
                    lastName,
                    onFirstNameChange,
                    onLastNameChange,
                    firstNameLabel,
                    lastNameLabel,
                    Modifier
                )
            }
        }
    }
}

@Composable
fun DisplayDates(lastSubmission: String?) {
    // Both texts are drawn only when getFormattedDate returns a non-null string for
    // lastSubmission; otherwise neither appears, so the label never shows without a date.
    getFormattedDate(lastSubmission)?.let { formattedDate ->
        Text(
            text = stringResource(R.string.submission_date),
            modifier = Modifier.padding(16.dp),
            color = colorResource(R.color.neutral_600),
            fontSize = 16.sp,
            style = MaterialTheme.typography.titleMedium
        )

        // The 32dp bottom padding separates the date from the first answer block that follows.
        Text(
            text = formattedDate,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            color = colorResource(R.color.neutral_600),
            fontSize = 16.sp,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/**
 * Read-only summary of a submitted form. The date block comes first, then each element in list
 * order; a null list shows only the date. An element whose type matches no branch below, or whose
 * answer is found empty, produces nothing, because `continue` moves on to the next element before
 * any view is emitted.
 */
@Composable
fun DisplaySubmittedJotForm(data: List<FormWithAnswers>?, lastSubmission: String?) {

    DisplayDates(lastSubmission)

    data?.let {
        for (element: FormWithAnswers in it) {
            val question = element.question

            val questionText = question.text.orEmpty()
            // The answer is trimmed here, and a null answer stays null, so each branch deals with
            // a missing answer itself. Example: "  blue " becomes "blue", while "   " becomes ""
            // and is dropped by the empty checks.
            val answerValue: String? = element.answer?.trim()
            val type = element.question.type

            // Branches are tried from top to bottom and the first match wins, so a type in the
            // single-answerable set is shown as plain text here even if a later branch also names
            // it.
            when {
                /** Display answers that can be answered in singular (as a single value) **/
                getSingleAnswerableElements().contains(type) -> {
                    // Null, empty and whitespace-only answers (the latter now empty after
                    // trimming) are skipped, so a question title never appears on its own.
                    if (answerValue.isNullOrEmpty()) continue

                    QuestionAnswerView(questionText) {
                        // The highlight is decided per question type by membership in
                        // showBackGroundColorsElements.
                        SingleAnswerView(
                            answer = answerValue,
                            showBackgroundColor = showBackGroundColorsElements().contains(element.question.type)
                        )
                    }
                }

                /** Date time answers **/
                type == FormElement.DATE_TIME.type -> {
                    // getDateDisplayValue is called on the nullable answer and its result is
                    // trimmed again, so a blank display string is dropped by the next check just
                    // like a missing answer.
                    val formattedAnswer = answerValue.getDateDisplayValue().trim()

                    if (formattedAnswer.isEmpty()) continue

                    QuestionAnswerView(questionText) {
                        SingleAnswerView(
                            answer = formattedAnswer,
                            showBackgroundColor = showBackGroundColorsElements().contains(element.question.type)
                        )
                    }
                }

                /** Full name answers **/
                type == FormElement.FULL_NAME.type -> {
                    // getFullNameData parses the stored answer. The element is skipped when the
                    // parse gives null or when both parts are null or blank after trimming.
                    // Example: first "  " with last null is skipped, while first "Ana" with last
                    // null is shown.
                    val fullName = answerValue.getFullNameData()
                    val firstName = fullName?.first?.trim()
                    val lastName = fullName?.last?.trim()

                    if (fullName == null || (firstName.isNullOrEmpty() && lastName.isNullOrEmpty())) continue

                    // The display string joins the untrimmed parts with a single space and turns
                    // null parts into empty text. For example, first "Ana" with last null gives
                    // "Ana ", and first " Ana" with last "Lee" gives " Ana Lee".
                    val formattedFullName = "${fullName.first.orEmpty()} ${fullName.last.orEmpty()}"
                    QuestionAnswerView(questionText) {
                        SingleAnswerView(
                            answer = formattedFullName,
                            showBackgroundColor = false
                        )
                    }
                }

                /** Display answers that can be answered in multiples (as a list of values) **/
                type == FormElement.MULTIPLE_CHOICE.type || type == FormElement.UPLOAD_FILE.type -> {
                    // Multiple-choice and file-upload answers are split into a list by
                    // getMultipleAnswers. Each entry becomes its own highlighted line, and an
                    // empty list skips the question.
                    val answersList = answerValue.getMultipleAnswers()
                    if (answersList.isEmpty()) continue

                    QuestionAnswerView(questionText) {
                        MultiAnswersView(answersList)
                    }
                }

                /** Display answers that being rating **/
                type == FormElement.RATING.type -> {
                    // Parses the star count and falls back to 0 for a null, empty or non-numeric
                    // answer: "4" gives 4, while "" or "four" gives 0. Unlike the other branches,
                    // a rating is never skipped, so an unanswered rating still shows its question
                    // with 0 stars.
                    val ratingNumber = answerValue?.takeIf { it.isNotEmpty() }?.toIntOrNull() ?: 0
                    QuestionAnswerView(questionText) {
                        // The bar is read-only here, with enableEdit false, a no-op callback and
                        // no sub label. The question text is passed both to the wrapper and as the
                        // bar's own title.
                        RatingBarView(
                            modifier = Modifier,
                            title = questionText,
                            stars = question.stars,
                            starStyle = question.starStyle,
                            subLabel = null,
                            value = ratingNumber,
                            enableEdit = false,
                            onRatingChanged = {}
                        )
                    }
                }

                /** Display answers that being scale **/
                type == FormElement.SCALE.type -> {
                    // Drawn only when the question has a scaleAmount and the answer is non-empty;
                    // otherwise nothing appears. getScaleAnswer turns the stored answer into
                    // display text using scaleAmount, and the result is shown without a highlight.
                    question.scaleAmount?.let { scaleAmount ->
                        answerValue?.takeIf { it.isNotEmpty() }?.let { scaleAnswer ->

                            val scaleAnswerValue = scaleAnswer.getScaleAnswer(scaleAmount
                            )

                            QuestionAnswerView(questionText) {
                                SingleAnswerView(
                                    answer =scaleAnswerValue
                                )
                            }
                        }
                    }
                }

                /** Display answers that being address **/
                type == FormElement.ADDRESS.type -> {
                    // The address is parsed from the answer and shown only when the parse succeeds
                    // and at least one field is non-null. getAddressToDisplay builds the single
                    // line of text.
                    val addressData = answerValue.getAddressData()
                    if (addressData == null || !addressData.hasAnyNonNullValue()) continue

                    QuestionAnswerView(questionText) {
                        SingleAnswerView(
                            answer = addressData.getAddressToDisplay()
                        )
                    }
                }

                /** Display answers that being phone number **/
                type == FormElement.PHONE.type -> {
                    // Phone numbers follow the same rule: the parsed data must exist and have at
                    // least one non-null field, and it is rendered through getNumberToDisplay.
                    val phoneNumberData = answerValue.getPhoneData()
                    if (phoneNumberData == null || !phoneNumberData.hasAnyNonNullValue()) continue

                    QuestionAnswerView(questionText) {
                        SingleAnswerView(
                            answer = phoneNumberData.getNumberToDisplay()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Editable form. Each visible element is drawn in list order. Each edit is turned into a whole new
 * list by an add* helper called on `items`, and that list is passed to addAnswer. Nothing is
 * stored here, so the caller must feed the returned list back in as `data` for a change to appear.
 * onCollapseClicked receives the collapse element's id and its new state, onWidgetClicked receives
 * the widget value together with the current list, and sheetCodeState and resetCodeState go
 * straight through to the widget view.
 */
@Composable
fun DisplayJotForm(
    isSubmittedForm: Boolean,
    data: List<FormWithAnswers>?,
    onCollapseClicked: (groupId: String, expand: Boolean) -> Unit,
    addAnswer: (List<FormWithAnswers>) -> Unit,
    deviceConnected: Boolean,
    onWidgetClicked: (value: String, data: List<FormWithAnswers>) -> Unit,
    sheetCodeState: NetworkState?,
    resetCodeState: () -> Unit
) {
    data?.let { items ->
        for ((index, element) in items.withIndex()) {
            val question = element.question

            val questionText = question.text.orEmpty()
            // isExpanded is nullable. Below, content elements are drawn when it is null or true
            // and hidden only when it is false, while the COLLAPSE toggle shows null as collapsed.
            val isExpanded = element.isExpanded
            // Input elements get 16dp padding on all sides; headers and plain text use the tighter
            // questionHeaderModifier instead.
            val modifier = Modifier.padding(16.dp)
            val questionHeaderModifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

            // Elements for which showQuestion returns false are skipped before any branch runs, so
            // hidden headers and collapse toggles are not drawn either.
            val isQuestionShown: Boolean = showQuestion(question.hidden)
            if (!isQuestionShown) { continue }

            // This `when` has no else, so an element whose type matches none of these values draws
            // nothing.
            when (element.question.type) {
                FormElement.HEADER.type -> {
                    // Headers are drawn without FormElementsBody, so they get no card. A missing
                    // headerType falls back to the DEFAULT type.
                    if (isExpanded == null || isExpanded) {
                        val headerType = question.headerType ?: FormHeaderType.DEFAULT.type
                        DisplayHeaderText(
                            modifier = questionHeaderModifier,
                            title = questionText,
                            headerType = headerType,
                            subHeaderText = question.subHeader
                        )
                    }
                }

                FormElement.MULTIPLE_CHOICE.type -> {
                    if (isExpanded == null || isExpanded) {
                        // Selections come from getMultipleAnswerValue, and each pick goes through
                        // addMultipleAnswer. This callback forwards the change whether or not
                        // isSubmittedForm is set.
                        FormElementsBody(isExpanded =isExpanded) {
                            MultipleChoiceQuestion(
                                modifier = modifier,
                                title = questionText,
                                options = question.options.getOptionsList(),
                                selectedOptions = items.getMultipleAnswerValue(element.id),
                                onOptionSelected = { value ->
                                    addAnswer(items.addMultipleAnswer(element.id, value))
                                }
                            )
                        }
                    }
                }

                FormElement.RADIO_BUTTONS.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            RadioButtonGroup(
                                modifier = modifier,
                                title = questionText,
                                options = question.options.getOptionsList(),
                                selectedOption = items.getAnswerValue(element.id),
                                onOptionSelected = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.IMAGE.type -> {
                    // An image needs a non-null src as well as passing the expansion check;
                    // without a src nothing is drawn.
                    if ((isExpanded == null || isExpanded) && question.src != null) {
                        FormElementsBody(isExpanded = isExpanded) {
                            ImageDisplayView(
                                modifier = modifier,
                                src = question.src,
                                height = question.height,
                                width = question.width
                            )
                        }
                    }
                }

                FormElement.COLLAPSE.type -> {
                    // Drawn whatever the value of isExpanded, with null shown as collapsed. A
                    // click reports this element's id and the new state through onCollapseClicked
                    // and changes nothing here.
                    ExpandCollapseView(
                        modifier = Modifier.padding(top = 8.dp),
                        onCollapseClicked = { expanded ->
                            onCollapseClicked(element.id, expanded)
                        },
                        isExpanded = isExpanded == true,
                        title = questionText
                    )
                }

                FormElement.TEXT.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            DisplayFormTextView(
                                modifier = questionHeaderModifier,
                                title = questionText
                            )
                        }
                    }
                }

                FormElement.EMAIL.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            EmailView(
                                question = question,
                                title = questionText,
                                emailValue = items.getAnswerValue(element.id),
                                onEmailChange = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                },
                                modifier = modifier
                            )
                        }
                    }
                }

                FormElement.TEXT_NUMBER_BOX.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // A missing answer is shown as an empty string, and each new value
                            // goes through addAnswer.
                            DisplayFormNumberEditText(
                                modifier = modifier,
                                title = questionText,
                                textValue = items.getAnswerValue(element.id).orEmpty(),
                                onValueChange = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.SHORT_TEXT_BOX.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            DisplayShortEditText(
                                modifier = modifier,
                                title = questionText,
                                textValue = items.getAnswerValue(element.id).orEmpty(),
                                onValueChange = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.LONG_TEXT_BOX.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            val answerValue = items.getAnswerValue(element.id)
                            DisplayLongEditText(
                                modifier = modifier,
                                title = questionText,
                                textValue = answerValue.orEmpty(),
                                onValueChange = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.DROP_DOWN.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            DropdownMenuView(
                                modifier = modifier,
                                title = questionText,
                                items = question.options.getOptionsList(),
                                selectedItem = items.getAnswerValue(element.id),
                                onItemSelected = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.SCALE.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            ScaleRatingView(
                                modifier = modifier,
                                title = questionText,
                                fromText = question.fromText,
                                toText = question.toText,
                                scaleStart = question.scaleFrom,
                                amount = question.scaleAmount,
                                value = items.getAnswerValue(element.id)
                                    ?.takeIf { v -> v.isNotEmpty() }?.toIntOrNull() ?: -1,
                                onScaleChanged = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value.toString(), isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.RATING.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            RatingBarView(
                                modifier = modifier,
                                title = questionText,
                                stars = question.stars,
                                starStyle = question.starStyle,
                                subLabel = question.subLabel,
                                value = items.getAnswerValue(element.id)?.takeIf { v -> v.isNotEmpty() }?.toIntOrNull() ?: 0,
                                enableEdit = true,
                                onRatingChanged = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value.toString(), isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.FULL_NAME.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // Each name field reports only its own part: a first-name edit sends
                            // FullNameData built with only `first` given, and a last-name edit
                            // sends one with only `last`. addFullNameAnswer builds the stored
                            // answer from that partial data. The field labels come from
                            // question.sublabels and are empty when absent.
                            FullNameView(
                                modifier = modifier,
                                title = questionText,
                                firstName = items.getFullNameAnswerValue(element.id)?.first.orEmpty(),
                                lastName = items.getFullNameAnswerValue(element.id)?.last.orEmpty(),
                                onFirstNameChange = { value ->
                                    addAnswer(items.addFullNameAnswer(element.id, FullNameData(first = value)))
                                },
                                onLastNameChange = { value ->
                                    addAnswer(items.addFullNameAnswer(element.id, FullNameData(last = value)))
                                },
                                firstNameLabel = question.sublabels?.first.orEmpty(),
                                lastNameLabel = question.sublabels?.last.orEmpty(),
                            )
                        }
                    }
                }

                FormElement.ADDRESS.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // The stored structured address comes from getAddressValue, and each
                            // change goes through addAddressAnswer, whether or not isSubmittedForm
                            // is set.
                            AddressFormDetails(
                                modifier = modifier,
                                title = questionText,
                                data = items.getAddressValue(element.id),
                                subfields = question.subfields,
                                sublabels = question.sublabels,
                                onValueChange = { value ->
                                    addAnswer(items.addAddressAnswer(element.id, value))
                                }
                            )
                        }
                    }
                }

                FormElement.PHONE.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // Phone input works the same way: getPhoneValue supplies the value,
                            // and addPhoneNumberAnswer handles each change, with no
                            // isSubmittedForm check.
                            PhoneNumberView(
                                modifier = modifier,
                                title = questionText,
                                inputMask = question.inputMask,
                                inputMaskValue = question.inputMaskValue,
                                sublabels = question.sublabels,
                                countryCode = question.countryCode,
                                value = items.getPhoneValue(element.id),
                                onValueChange = { value ->
                                    addAnswer(items.addPhoneNumberAnswer(element.id, value))
                                }
                            )
                        }
                    }
                }

                FormElement.UPLOAD_FILE.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // The current selection comes from getMultipleAnswerValue. Additions
                            // and removals both go through addSelectedFilesAnswer, passed as
                            // `added` or `removed`. The button text falls back to the browse_file
                            // string.
                            FileUploadOptionView(
                                modifier = modifier,
                                title = questionText,
                                buttonText = question.buttonText ?: stringResource(R.string.browse_file),
                                selectedFiles = items.getMultipleAnswerValue(element.id),
                                onFileSelected = { value ->
                                    addAnswer(items.addSelectedFilesAnswer(element.id, added = value))
                                },
                                onFileRemoved = { value ->
                                    addAnswer(items.addSelectedFilesAnswer(element.id, removed = value))
                                },
                            )
                        }
                    }
                }

                FormElement.DATE_TIME.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // Reads the raw answer of items[index], which is the same entry as
                            // element because index comes from withIndex over items; unlike the
                            // other branches it does not use getAnswerValue. DatePickerUI also
                            // receives isSubmittedForm as submittedForm.
                            val answerValue = items[index].answer
                            DatePickerUI(
                                modifier = modifier,
                                submittedForm = isSubmittedForm,
                                title = questionText,
                                selectedDate = answerValue,
                                onDateSelected = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                }
                            )
                        }
                    }
                }

                FormElement.WIDGET.type -> {
                    if (isExpanded == null || isExpanded) {
                        FormElementsBody(isExpanded = isExpanded) {
                            // Each widget text falls back to a string resource when the question
                            // leaves it null.
                            val loadingText = question.loadingText ?: stringResource(R.string.bundle_key_renewal_modal_progress_dialog_title)
                            val successWidgetCodeMessage = question.validCodeTxt ?: stringResource(R.string.feedback_success_image_description)
                            val errorText = question.invalidCodeTxt ?: stringResource(R.string.common_error_message)
                            val buttonText = question.buttonText ?: stringResource(R.string.enter)
                            val answerValue = items.getAnswerValue(element.id).orEmpty()

                            // The typed code is stored through addAnswer, while a widget click
                            // passes its value and the whole current list to onWidgetClicked.
                            DisplayWidgetView(
                                modifier = modifier,
                                title = questionText,
                                qId = question.qid,
                                textValue = answerValue,
                                buttonText = buttonText,
                                deviceConnected = deviceConnected,
                                invalidCodeMessage = errorText,
                                codeLoadingMessage = loadingText,
                                codeSuccessMessage = successWidgetCodeMessage,
                                onValueChange = { value ->
                                    if (!isSubmittedForm) {
                                        addAnswer(items.addAnswer(element.id, value, isSubmittedForm))
                                    }
                                },
                                onWidgetClicked = { value -> onWidgetClicked(value, items) },
                                sheetCodeState = sheetCodeState,
                                resetCodeState = resetCodeState
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card wrapper for editable elements, with square corners and 6dp elevation.
 */
@Composable
fun FormElementsBody(
    isExpanded: Boolean?,
    content: @Composable () -> Unit
) {
    // Vertical 8dp padding is applied unless isExpanded is exactly true. Callers only reach this
    // with null or true, so elements with a null state are spaced apart and expanded ones sit
    // flush.
    val spacerHeight = if (isExpanded != null && isExpanded) Modifier else Modifier.padding(vertical = 8.dp)
    Card(
        modifier = spacerHeight,
        shape = RoundedCornerShape(0.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        content()
    }
}
