// Assistant page logic shared by index.html and index_traditional.html, which define TEXT (the
// page's words). Java is reached through the "controller" object; the functions below without a
// caller here are the ones Java runs in the page.
var msgs = document.getElementById('msgs');
var input = document.getElementById('input');
var avatar = document.getElementById('avatar');
var big = document.getElementById('big');
var bigImg = document.getElementById('big-img');

// Java hands a missing value over as the text 'null'.
function given(value) {
  return value && value !== 'null';
}

function addMsg(cls, text) {
  var div = document.createElement('div');
  div.className = 'msg ' + cls;
  div.textContent = text;
  msgs.appendChild(div);
  msgs.scrollTop = msgs.scrollHeight;
  return div;
}

function addButton(div, text, onTap) {
  var button = document.createElement('button');
  button.textContent = text;
  button.onclick = onTap;
  div.appendChild(button);
}

function showAnswer(res) {
  if (!res.matched) {
    addMsg('answer', TEXT.noAnswer);
    return;
  }
  controller.onQuestionMatched(res.question);
  var div = addMsg('answer', res.answer);
  if (res.action) {
    addButton(div, TEXT.go, function () { controller.callCommand(res.action); });
  }
  if (res.link) {
    addButton(div, TEXT.link, function () { controller.onLinkClicked(res.link); });
  }
  if (res.image) {
    var img = document.createElement('img');
    img.src = res.image;
    img.onclick = function () {
      bigImg.src = res.image;
      big.hidden = false;
    };
    div.appendChild(img);
  }
  controller.onAnswerReceived(res.answer);
}

// params is "q=..." or "id=..."; see the server's protocol in the README.
function ask(params) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', controller.getUrl().replace(/\/$/, '') + '/ask?' + params
      + '&aid=' + controller.getGameId() + '&cid=' + controller.getChannelId());
  xhr.onload = function () {
    if (xhr.status === 200) {
      showAnswer(JSON.parse(xhr.responseText));
    } else {
      addMsg('answer', TEXT.error);
    }
  };
  xhr.onerror = function () { addMsg('answer', TEXT.error); };
  xhr.send();
}

function send(question) {
  question = question.trim();
  if (!question) {
    return;
  }
  addMsg('question', question);
  input.value = '';
  controller.onSendQuestion(question);
  ask('q=' + encodeURIComponent(question));
}

function showInteract(startWord) {
  if (given(startWord)) {
    send(startWord);
  }
}

function changeAvatar(url) {
  if (given(url)) {
    avatar.style.backgroundImage = 'url("' + url + '")';
  }
}

function clearMsg() {
  msgs.innerHTML = '';
}

function changeInputText(text) {
  input.value = text;
}

// Answers the given answer id without showing a question.
function setAnswer(id) {
  ask('id=' + encodeURIComponent(id));
}

function checkImgShow() {
  return !big.hidden;
}

function closeImg() {
  big.hidden = true;
}

input.onclick = function () { controller.openInputEditTextPopWindow(input.value); };
document.getElementById('send').onclick = function () { send(input.value); };
big.onclick = closeImg;

changeAvatar(controller.getAvatarUrl());
addMsg('answer', TEXT.hello);
showInteract(controller.getStartWord());
